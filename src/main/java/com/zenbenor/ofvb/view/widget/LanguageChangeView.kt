/*
 * Views implement this so their text can be reloaded after a language change.
 */
package com.zenbenor.ofvb.view.widget

interface LanguageChangeView {

    fun setTextById(id: Int)

    fun setTextWithString(text: String)

    fun setTextByArrayAndArrIndex(arrId: Int, arrIndex: Int)

    fun reLoadLanguage()
}
