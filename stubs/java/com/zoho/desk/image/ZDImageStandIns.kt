/*
 * Stand-in for the Zoho Desk image module's own views and Glide/OkHttp parts (com.zoho.desk.image):
 * ZDRadialImageView (an ImageView clipped to rounded corners that loads through the module's loadImage),
 * ZDZoomableImageView (the same view; zooming is not rebuilt), ZDGradientDrawable (a GradientDrawable),
 * ZDStringSignature (a Glide Key over its string) and ZDImageInterceptor (passes each request on unchanged).
 */
package com.zoho.desk.image

import android.content.Context
import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.BaseRequestOptions
import okhttp3.Interceptor
import okhttp3.Response
import java.security.MessageDigest

open class ZDRadialImageView(context: Context) : ImageView(context) {
    private var radius = 0f

    fun setRadius(radius: Float) {
        this.radius = radius
        clipToOutline = radius > 0
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) =
                outline.setRoundRect(0, 0, view.width, view.height, this@ZDRadialImageView.radius)
        }
    }

    fun loadImage(
        imageUrl: Any,
        onSuccess: () -> Unit,
        onFailed: (GlideException?, Boolean) -> Unit,
        resource: Int,
        retainSizeOnZoom: Boolean,
        signature: String,
        options: BaseRequestOptions<*>
    ) = com.zoho.desk.image.loadImage(this, imageUrl, onSuccess, onFailed, resource, signature, retainSizeOnZoom, options)
}

class ZDZoomableImageView(context: Context) : ZDRadialImageView(context)

class ZDGradientDrawable : GradientDrawable()

data class ZDStringSignature(private val signature: String) : Key {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) = messageDigest.update(signature.toByteArray(Key.CHARSET))
}

object ZDImageInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
