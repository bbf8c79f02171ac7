/*
 * Drives the main screen's ad pipeline against the local backend. The backend serves ad and banner
 * lists, AdsManager downloads the media files and AdMediaPlayer plays the resulting playlist.
 * openMain activates the machine and builds MainActivity, and waitFor then polls until the private
 * playlist or the placeholder view shows what was served. Ad switches live in Realm, which
 * persists between tests, so clearAdSwitches deletes them after each test. Two tests call
 * AdsManager and AdMediaPlayer directly: one against a socket that cuts a download short, one
 * against Robolectric's fake surface holder.
 */
package com.zenbenor.ofsugarcane

import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.zenbenor.ofsugarcane.data.bean.Ads
import com.zenbenor.ofsugarcane.data.bean.Advertisement
import com.zenbenor.ofsugarcane.data.bean.BannerData
import com.zenbenor.ofsugarcane.data.bean.ProductPrice
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.ui.MainActivity
import com.zenbenor.ofsugarcane.utils.AdMediaPlayer
import com.zenbenor.ofsugarcane.utils.AdsManager
import com.zenbenor.ofsugarcane.utils.SPUtil
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

/** The main screen's ads: listed by the backend, downloaded from it and played. */
class AdsTest : KioskTestBase() {
    private fun openMain(): MainActivity {
        activate()
        // Points the MQTT client at loopback port 1, where no test starts a broker.
        SPUtil.putString("mqtt_broker_url", "tcp://127.0.0.1:1")
        // Gives product 9 a cash price before the activity is built, so the main screen loads with
        // a priced product.
        backend.setProductPrices(listOf(ProductPrice(9L, cashPrice = 4.5)))
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Reads AdMediaPlayer's private currentAdsList by reflection. This throws while
     * main.adMediaPlayer is still null, which is why the playlist wait checks for null first.
     */
    @Suppress("UNCHECKED_CAST")
    private fun playlist(main: MainActivity) = AdMediaPlayer::class.java.getDeclaredField("currentAdsList")
        .apply { isAccessible = true }.get(main.adMediaPlayer) as List<Pair<Ads, File>>

    /** Realm outlives the test: store or clear the ad switches. */
    private fun adSwitches(row: Advertisement?) = RealmHelper.getInstance().getRealmInstance().run {
        // A null row deletes every Advertisement record; otherwise the row is inserted or replaces
        // the stored one with the same key. The instance is closed after the transaction.
        executeTransaction { if (row == null) it.delete(Advertisement::class.java) else it.copyToRealmOrUpdate(row) }
        close()
    }

    @After
    fun clearAdSwitches() = adSwitches(null)

    private fun placeholderShown(main: MainActivity) = main.findViewById<View>(R.id.tvAdPlaceholder).visibility == View.VISIBLE

    @Test
    fun listedAdsAreDownloadedAndPlayedInOrder() {
        val image = byteArrayOf(1, 2, 3)
        // Each byte is its own index truncated to a byte, so a cut or reordered file fails the
        // byte comparison below.
        val video = ByteArray(3000) { it.toByte() }
        // Three ads, the third with statusId 2: only the two with statusId 1 are expected in the
        // playlist, in the listed order.
        backend.setAds(listOf(
            Ads("a1", adsUrl = backend.putFile("a1.png", image), adsName = "first", statusId = 1, adsType = "image"),
            Ads("a2", adsUrl = backend.putFile("a2.mp4", video), adsName = "second", statusId = 1, adsType = "video"),
            Ads("a3", adsUrl = backend.putFile("a3.png", image), adsName = "inactive", statusId = 2, adsType = "image")
        ))
        backend.setBanners(listOf(BannerData(url = backend.putFile("b1.png", image)), BannerData(url = backend.putFile("b2.png", image))))
        val main = openMain()
        waitFor("the playlist", 30) { main.adMediaPlayer != null && playlist(main).isNotEmpty() }
        // The banner row gets one child view per listed banner, two here.
        waitFor("one image per banner") { main.findViewById<LinearLayout>(R.id.lltBanner).childCount == 2 }
        assertEquals(listOf("a1", "a2"), playlist(main).map { it.first.adsId })
        // The second playlist entry's local file must hold exactly the 3000 bytes served.
        assertArrayEquals(video, playlist(main)[1].second.readBytes())
        assertTrue(backend.received("files/a2.mp4").isNotEmpty())
        assertEquals(View.GONE, main.findViewById<View>(R.id.tvAdPlaceholder).visibility)
    }

    @Test
    fun aDroppedDownloadLeavesNoFileForTheNextOne() {
        val full = ByteArray(3000) { it.toByte() }
        // Sends its headers and a third of the body, then drops the connection.
        val dropping = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        // The headers promise 3000 bytes, but only the first 1000 are written before the socket
        // closes. A backlog of 1 suffices because only one connection is accepted.
        thread { dropping.accept().use { it.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 3000\r\n\r\n".toByteArray() + full.copyOf(1000)) } }
        val manager = AdsManager(RuntimeEnvironment.getApplication())
        // A body shorter than its Content-Length makes downloadAdMedia return null.
        assertNull(manager.downloadAdMedia(Ads("d1", adsUrl = "http://127.0.0.1:${dropping.localPort}/d1.mp4", adsType = "video")))
        dropping.close()
        // The same ad id d1 now comes from the backend with the full body. The result must equal
        // all 3000 bytes, so nothing of the 1000-byte attempt may remain.
        val file = manager.downloadAdMedia(Ads("d1", adsUrl = backend.putFile("d1.mp4", full), adsType = "video"))
        assertArrayEquals(full, file!!.readBytes())
    }

    @Test
    fun aVideoPlaysOnALiveSurfaceAfterAStopAndOnARecreatedOne() {
        val app = RuntimeEnvironment.getApplication()
        val video = File(app.filesDir, "v1.mp4").apply { writeBytes(ByteArray(10)) }
        // Registers a 60-second duration for the file's path so ShadowMediaPlayer can prepare it;
        // the ten bytes written are not real video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.absolutePath), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val surface = SurfaceView(app)
        val player = AdMediaPlayer(app, surface, ImageView(app))
        val holder = shadowOf(surface).fakeSurfaceHolder
        // Playback is judged by AdMediaPlayer's private mediaPlayer field being non-null.
        fun playing() = AdMediaPlayer::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(player) != null
        // The surface already exists before stop, so the playlist starts on a live surface rather
        // than waiting for a create callback.
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        player.stop()
        player.startPlaylist(listOf(Ads("v1", adsType = "video") to video))
        assertTrue(playing())
        // Destroying and recreating the surface must leave a player in place on the new one.
        holder.callbacks.forEach { it.surfaceDestroyed(holder) }
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        assertTrue(playing())
    }

    @Test
    fun noAdsOrTheVideoSwitchOffShowsThePlaceholder() {
        var main = openMain()
        // With no ads served, the placeholder appears and the playlist stays empty.
        waitFor("the placeholder", 30) { placeholderShown(main) }
        assertTrue(playlist(main).isEmpty())

        // Listed ads with the settings' video ad switch off are not played.
        adSwitches(Advertisement())
        backend.setAds(listOf(Ads("b1", adsUrl = backend.putFile("b1.png", byteArrayOf(1)), statusId = 1, adsType = "image")))
        main = openMain()
        // Waiting for the b1.png download shows the ad was fetched, so the empty playlist comes
        // from the switch, not from a missing list.
        waitFor("the placeholder again", 30) { backend.received("files/b1.png").isNotEmpty() && placeholderShown(main) }
        assertTrue(playlist(main).isEmpty())
    }
}
