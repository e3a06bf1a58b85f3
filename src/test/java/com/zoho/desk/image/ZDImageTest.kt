/*
 * Covers the image module's helpers and ZDImageView's placeholder handling under Robolectric. The
 * first test checks initials, MIME type lookup through MimeTypeMap, and dp-to-pixel conversion at
 * two densities. The second builds views in a real activity and checks which child view shows for
 * text, bitmap and drawable placeholders, waiting on the main looper while an image load fails.
 */
package com.zoho.desk.image

import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ZDImageTest {
    @Test
    fun initialsMimeTypesAndPixels() {
        // Two words give their first letters, and a single word gives its first two letters in
        // uppercase; outer spaces are trimmed and a blank name gives an empty string.
        assertEquals(listOf("JD", "AL", "X", ""), listOf("jane doe", "al", " x ", "  ").map { getInitialChar(it) })

        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf")
        // The extension match ignores case, and an unknown extension or null gives an empty
        // string.
        assertEquals(listOf("application/pdf", "", ""), listOf("My File.PDF", "notes.zzz", null).map { getMimeType(it) })

        val context = RuntimeEnvironment.getApplication()
        RuntimeEnvironment.setQualifiers("xxhdpi")
        // xxhdpi has density 3, so 44 dp is 132 px; at ldpi (0.75), 3 dp is 2.25, returned by the
        // Int overload as 2.
        assertEquals(132f, context.dpToPx(44f))
        RuntimeEnvironment.setQualifiers("ldpi")
        assertEquals(2, context.dpToPx(3))
    }

    @Test
    fun failedLoadShowsThePlaceholderTextOrDrawable() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val withText = ZDImageView(activity).apply { placeHolderText = "JD" }
        // With no image, refreshView shows the placeholder text and hides the image view.
        withText.refreshView()
        val text = withText.findViewById<TextView>(R.id.zdITTextView)!!
        assertEquals("JD" to View.VISIBLE, text.text.toString() to text.visibility)
        assertEquals(View.GONE, withText.imageView!!.visibility)
        // A set bitmap hides both the progress view and the placeholder text.
        val withBitmap = ZDImageView(activity).apply { placeHolderText = "JD"; isZoomable = true; bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) }
        withBitmap.refreshView()
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.zdProgressView, R.id.zdITTextView).map { withBitmap.findViewById<View>(it).visibility })

        val drawable = ColorDrawable(0xFF1565C0.toInt())
        val withDrawable = ZDImageView(activity).apply {
            placeHolderDrawable = drawable
            showStaticPlaceholder = true
            setPlaceHolderImageViewSize(30, 40)
            // The file does not exist, so loading fails and the placeholder drawable is expected
            // in the image view.
            photoUrl = "file:///missing/photo.png"
        }
        activity.setContentView(withDrawable)
        withDrawable.refreshView()
        // The load finishes off the main thread, so the loop idles the main looper and polls for
        // up to about five seconds.
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (withDrawable.imageView!!.drawable === drawable) break
            Thread.sleep(100)
        }
        assertSame(drawable, withDrawable.imageView!!.drawable)
        // setPlaceHolderImageViewSize(30, 40) gives a height of 30 and a width of 40.
        assertEquals(30 to 40, withDrawable.imageView!!.layoutParams.run { height to width })
    }
}
