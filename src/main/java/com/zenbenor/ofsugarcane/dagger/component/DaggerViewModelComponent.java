/*
 * Component built through Builder that satisfies ViewModelComponent without injecting anything:
 * inject returns at once, and the constructor ignores its builder. builder() and create() both end
 * in Builder.build, while mainVMModule only rejects null and returns the same builder, keeping
 * nothing.
 */
package com.zenbenor.ofsugarcane.dagger.component;

import com.zenbenor.ofsugarcane.dagger.module.MainVMModule;
import com.zenbenor.ofsugarcane.ui.base.BaseActivity;

import dagger.internal.Preconditions;

public final class DaggerViewModelComponent implements ViewModelComponent {
  private DaggerViewModelComponent(Builder builder) {  }

  public static Builder builder() {
    return new Builder();
  }

  public static ViewModelComponent create() {
    return new Builder().build();
  }

  @Override
  public void inject(BaseActivity baseActivity) {
  }

  public static final class Builder {
    private Builder() {
    }

    public ViewModelComponent build() {
      return new DaggerViewModelComponent(this);
    }

    @Deprecated
    public Builder mainVMModule(MainVMModule mainVMModule) {
      Preconditions.checkNotNull(mainVMModule);
      return this;
    }
  }
}
