/*
 * Loads images into Android views through Glide and offers small helpers for dp conversion, name
 * initials, MIME lookup, a gradient background and cache flushing. A typical call goes
 * setGlideImage, then the loadImage that builds RequestOptions, then the listener-based loadImage.
 * That one checks on the main thread that the view's context is still alive and gives Glide a
 * request whose listener reports to the caller's onSuccess and onFailed callbacks. The chip and
 * offline loaders make the same context check but start the request with submit(), so only their
 * listeners put the image where it belongs. A file-level OkHttpClient is configured with long
 * timeouts and ZDImageInterceptor.
 */
package com.zoho.desk.image

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.BaseRequestOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.chip.Chip

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

private fun OkHttpClient.Builder.enableTls12OnPreLollipop(): OkHttpClient.Builder = this

/**
 * Runs the lambda on the receiver only when condition is true and otherwise returns the receiver
 * unchanged. This lets a conditional step sit inside a fluent builder chain, as with the
 * SIZE_ORIGINAL override in the listener-based loadImage.
 */
internal fun <T> T.executeOnTrue(condition: Boolean, lambda: T.() -> T): T =
    if (condition) lambda() else this
/**
 * Read and connect timeouts are two minutes each. In debug builds the body-level logging
 * interceptor is added before ZDImageInterceptor, so it sees each request before that interceptor
 * handles it and sees the response after.
 */
private val okHttpClient = OkHttpClient.Builder().run {
    readTimeout(2, TimeUnit.MINUTES)
    connectTimeout(2, TimeUnit.MINUTES)
    if (BuildConfig.DEBUG) {
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        }
        addInterceptor(loggingInterceptor)
    }
    addInterceptor(ZDImageInterceptor)
    enableTls12OnPreLollipop()
}

/**
 * Scales by densityDpi / DENSITY_DEFAULT (160), so 44 dp on a 480 dpi screen gives 44 * 3 = 132
 * px.
 */
public fun Context.dpToPx(dp: Float): Float {
    val resources: Resources = resources
    val metrics = resources.displayMetrics

    return dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
}
/**
 * The Float result is truncated toward zero, so 1 dp at 200 dpi is 1.25 px and becomes 1.
 */
public fun Context.dpToPx(dp: Int): Int = dpToPx(dp = dp.toFloat()).toInt()

/**
 * Glide clears its disk cache only off the main thread, so that step runs in an IO coroutine and
 * may finish after this returns. clearMemory runs right away and has to be called from the main
 * thread.
 */
public fun flushImageData(context: Context) {
    CoroutineScope(Dispatchers.IO).launch {
        Glide.get(context).clearDiskCache()
    }
    Glide.get(context).clearMemory()
}

/**
 * Joins with an underscore, so "42" and "a.png" give "42_a.png".
 */
public fun getAttachmentFileName(attachmentId: String, fileName: String): String {
    return attachmentId + "_" + fileName
}

/**
 * Reads the theme's windowBackground color and falls back to transparent when it is missing. The
 * TypedArray is recycled before the drawable is built. The result is an oval radial gradient from
 * that color to a faint translucent grey, 44 dp on each side.
 */
public fun Context.getBgCircularGradientDrawable(): GradientDrawable {
    val tv = TypedValue()
    val ta = obtainStyledAttributes(tv.data, intArrayOf(android.R.attr.windowBackground))
    val color = ta.getColor(0, Color.TRANSPARENT)
    ta.recycle()
    val gradient = GradientDrawable(
        GradientDrawable.Orientation.TOP_BOTTOM,
        intArrayOf(color, Color.argb(20, 163, 166, 182))
    )
    gradient.shape = GradientDrawable.OVAL
    gradient.gradientRadius = 30f
    gradient.gradientType = GradientDrawable.RADIAL_GRADIENT
    gradient.setSize(dpToPx(44), dpToPx(44))
    return gradient
}
/**
 * A blank or whitespace-only name gives an empty string.
 */
public fun getInitialChar(name: String): String {
    val trimmedName = name.trim()
    if(trimmedName.isEmpty()) return ""
    // Runs of spaces collapse to one, so "John  Smith" yields "JS" and "a   b" yields "AB".
    val formattedName = trimmedName.replace(Regex(" +")," ")
    // With two or more words, the first letters of the first two words are used, so "mary ann lee"
    // gives "MA". With one word, its first two characters are used, so "alex" gives "AL" and "x"
    // gives "X". Uppercasing uses the default locale, so the result can differ by locale, for
    // example a Turkish dotted capital I.
    return if (formattedName.split(" ").size > 1)
        "${formattedName.split(" ")[0][0]}${formattedName.split(" ")[1][0]}".uppercase(Locale.getDefault())
    else
        formattedName.split(" ")[0].substring(0, if (formattedName.split(" ")[0].length > 1) 2 else 1).uppercase(Locale.getDefault())
}
/**
 * A null name gives an empty string.
 */
public fun getMimeType(fileName: String?): String {
    if (fileName == null) {
        return ""
    }
    var file : String? = fileName
    try {
        // Encoding first stops spaces and similar characters from making getFileExtensionFromUrl
        // return nothing. It also turns '#' and '?' into escapes so they stay part of the name.
        // For example, "my file.PDF" becomes "my%20file.PDF", then "PDF", then "pdf", then
        // "application/pdf". If encoding fails, the raw name is used.
        val encodedFileName = URLEncoder.encode(file,"UTF-8")
        file = encodedFileName.replace("+", "%20")
    } catch (e: UnsupportedEncodingException) {
    }

    var extension = MimeTypeMap.getFileExtensionFromUrl(file)
    if(!TextUtils.isEmpty(extension)) {
        extension = extension.lowercase(Locale.getDefault())
    }
    // An unknown or missing extension gives an empty string rather than null.
    var type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    if (type == null) {
        type = ""
    }
    return type
}

private fun isValidContextForGlide(context: Activity): Boolean {
    return !context.isFinishing && !context.isDestroyed
}

/**
 * Activity is itself a ContextWrapper, so its branch has to come first. Other wrappers are
 * unwrapped through baseContext until an Activity or a plain context is reached, and null is
 * invalid.
 */
private fun isValidContextForGlide(context: Context?): Boolean {
    return when (context) {
        is Activity -> isValidContextForGlide(context)
        is ContextWrapper -> isValidContextForGlide(context.baseContext)
        else -> context != null
    }
}

public fun loadImage(
    imageView: ImageView,
    bitmap: Bitmap,
    options: BaseRequestOptions<*>,
) {
    // Runs on the main thread, so callers can call it from any thread. The context is checked
    // inside the coroutine because the view may be detached by the time it runs.
    CoroutineScope(Dispatchers.Main).launch {
        try {
            if (isValidContextForGlide(imageView.context)) {
                Glide.with(imageView.context).load(bitmap).apply(options).into(imageView)
            }
        } catch (e: Exception) {

        }
    }
}
/**
 * The view is made visible before loading starts. The signature goes into Glide's cache key, so
 * the same URL with a different signature string is fetched again. Options are applied last, so
 * values they set win over the placeholder and size set earlier in the chain.
 */
public fun loadImage(
    imageView: ImageView,
    imageUrl: Any,
    onSuccess: () -> Unit = {},
    onFailed: (GlideException?, Boolean) -> Unit = { _, _ -> },
    placeHolder: Int = -1,
    signature: String = "",
    retainSizeOnZoom: Boolean,
    options: BaseRequestOptions<*>,
) {
    imageView.visibility = View.VISIBLE
    CoroutineScope(Dispatchers.Main).launch {
        try {
            if (isValidContextForGlide(imageView.context)) {
                (Glide.with(imageView.context).load(imageUrl).signature(ZDStringSignature(signature)).listener(
                    object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Callbacks are posted to the main thread, and returning false still
                            // lets Glide run its own default handling of the target.
                            CoroutineScope(Dispatchers.Main).launch {
                                onFailed(e, isFirstResource)
                            }
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Along with Glide's own handling of the target, the drawable is set
                            // again and visibility restored in a later main-thread step, just
                            // before onSuccess.
                            CoroutineScope(Dispatchers.Main).launch {
                                imageView.visibility = View.VISIBLE
                                resource?.let { imageView.setImageDrawable(it) }
                                onSuccess()
                            }
                            return false
                        }
                    }
                ).placeholder(placeHolder).executeOnTrue(retainSizeOnZoom) {
                    // SIZE_ORIGINAL loads at full resolution instead of the view's size, which
                    // keeps detail when the image is zoomed.
                    override(Target.SIZE_ORIGINAL)
                }.apply(options)).into(imageView)
            }
        } catch (e: Exception) {

        }
    }
}
/**
 * Returns at once if the view's context is no longer usable. Attachments use the view's current
 * drawable as a placeholder, so the old image stays visible while the new one loads. A placeholder
 * resource, then a placeholder drawable, replace it in that order, so the drawable wins when both
 * are given.
 */
public fun loadImage(
    imageView: ImageView,
    imageUrl: Any,
    isCircular: Boolean,
    isFromAttachment: Boolean,
    pos: Int = 0,
    onSuccess: () -> Unit = {},
    onFailed: (GlideException?, Boolean) -> Unit = { _, _ -> },
    placeHolder: Int = -1,
    placeHolderDrawable: Drawable? = null,
    signature: String = "",
    retainSizeOnZoom: Boolean = false,
) {
    if (!isValidContextForGlide(imageView.context)) {
        return
    }
    var options = if (!isFromAttachment) RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.ALL) else RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(imageView.drawable)
    if (placeHolder != -1) options = options.placeholder(placeHolder)
    if (placeHolderDrawable != null) options = options.placeholder(placeHolderDrawable)
    if (isCircular) options = options.apply(RequestOptions.circleCropTransform())
    loadImage(imageView, imageUrl, onSuccess, onFailed, placeHolder, signature, retainSizeOnZoom, options)
}
/**
 * The Observable does nothing on the IO scheduler and then starts the Glide request on the main
 * thread. submit() loads into a target not bound to any view, so only the listener sets chipIcon.
 * The disposable is disposed once the load either succeeds or fails.
 */
public fun loadImage(chip: Chip, imageUrl: Any?) {
    if (!isValidContextForGlide(chip.context)) {
        return
    }
    val disposable = CompositeDisposable()
    disposable.add(Observable.just(1)
        .map { }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
            Glide.with(chip.context).load(imageUrl)
                .apply(RequestOptions.circleCropTransform())
                .apply(options)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        disposable.dispose()
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        chip.chipIcon = resource
                        disposable.dispose()
                        return false
                    }

                })
                .submit()
        })
}

/**
 * onlyRetrieveFromCache makes a cache miss end in onFailed instead of a network fetch. The
 * signature is part of the cache key, so it has to match the one used when the image was stored.
 */
public fun loadOfflineImage(
    imageView: ImageView,
    onSuccess: () -> Unit = {},
    onFailed: (GlideException?, Boolean) -> Unit = { _, _ -> },
    photoUrl: Any,
    signature: String,
    options : BaseRequestOptions<*>,
) {
    imageView.visibility = View.VISIBLE
    CoroutineScope(Dispatchers.Main).launch {
        try {
            if (isValidContextForGlide(imageView.context)) {
                // Only served from the cache; the result is applied to the view by the listener
                Glide.with(imageView.context).load(photoUrl)
                    .signature(ZDStringSignature(signature))
                    .onlyRetrieveFromCache(true).apply(options)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            CoroutineScope(Dispatchers.Main).launch {
                                onFailed(e, isFirstResource)
                            }
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            CoroutineScope(Dispatchers.Main).launch {
                                imageView.visibility = View.VISIBLE
                                resource?.let { imageView.setImageDrawable(it) }
                                onSuccess()
                            }
                            return false
                        }
                    })
                    .submit()
            }
        } catch (e: Exception) {

        }
    }
}

/**
 * A null URL is passed on as an empty string. Any exception thrown while starting the load is
 * caught here and does not reach the caller.
 */
public fun setGlideImage(
    imageView: ImageView,
    imageUrl: Any?,
    isCircular: Boolean,
    isFromAttachment: Boolean = false,
    placeHolder: Int = -1,
    placeHolderDrawable: Drawable? = null,
    onSuccess: () -> Unit = {},
    onFailed: (GlideException?, Boolean) -> Unit = { _, _ -> },
    signature: String = "",
    retainSizeOnZoom: Boolean = false,
) {
    try {
        loadImage(
                imageView,
                imageUrl ?: "",
                isCircular,
                isFromAttachment,
                onSuccess = onSuccess,
                onFailed = onFailed,
                placeHolder = placeHolder,
                placeHolderDrawable = placeHolderDrawable,
                signature = signature,
                retainSizeOnZoom = retainSizeOnZoom
            )
    } catch (e: Exception) {

    }
}
