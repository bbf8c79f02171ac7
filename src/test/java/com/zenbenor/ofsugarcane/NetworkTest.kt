package com.zenbenor.ofsugarcane

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.zenbenor.ofsugarcane.data.bean.ProductPrice
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.ui.SettingDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

class NetworkTest : KioskTestBase() {
    @Test
    fun withTheServerDownASubmitEndsInOnErrorAndNothingIsStored() {
        activate()
        RealmHelper.getInstance().updateProductPrice(ProductPrice(9L, cashPrice = 4.0))
        val page = Robolectric.buildActivity(SettingDetailsActivity::class.java,
            SettingDetailsActivity.newIntent(RuntimeEnvironment.getApplication(), 0)).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the price row") { list.childCount == 1 }
        list.getChildAt(0).findViewById<EditText>(R.id.et_productPrice).setText("6")
        backend.stop()

        page.findViewById<View>(R.id.submitProductPrice).performClick()
        val loading = ShadowDialog.getLatestDialog()
        waitFor("the failed request to end") { !loading.isShowing }
        assertEquals(4.0, RealmHelper.getInstance().findProductPriceById(9L)!!.cashPrice, 0.0)
        assertFalse(page.isFinishing)
    }
}
