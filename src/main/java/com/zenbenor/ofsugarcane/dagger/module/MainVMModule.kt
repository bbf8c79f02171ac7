/*
 * Dagger module that keeps the IMainView handed to its constructor.
 */
package com.zenbenor.ofsugarcane.dagger.module

import com.zenbenor.ofsugarcane.ui.iview.IMainView
import dagger.Module

@Module
class MainVMModule(var iMainView: IMainView){

}
