/*
 * Dagger component, limited to ActivityScope, that builds from MainVMModule and injects
 * dependencies into a BaseActivity.
 */
package com.zenbenor.ofsugarcane.dagger.component

import com.zenbenor.ofsugarcane.dagger.comment.ActivityScope
import com.zenbenor.ofsugarcane.dagger.module.MainVMModule
import com.zenbenor.ofsugarcane.ui.base.BaseActivity
import dagger.Component

@ActivityScope
@Component(modules = [MainVMModule::class])
interface ViewModelComponent {

    fun inject(activity: BaseActivity)
}
