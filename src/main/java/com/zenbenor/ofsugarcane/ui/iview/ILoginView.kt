/*
 * Loading-dialog view with one extra callback for when login finishes.
 */
package com.zenbenor.ofsugarcane.ui.iview

interface ILoginView : IBaseView{

    fun onFinish()

}
