/*
 * Dagger module that keeps the ILoginView handed to its constructor.
 */
package com.zenbenor.ofsugarcane.dagger.module

import com.zenbenor.ofsugarcane.ui.iview.ILoginView
import dagger.Module

@Module
class LoginVMModule(var iLoginView: ILoginView) {

}
