/*
 * A FrameLayout that stacks an image child, an optional centred progress bar and optional
 * placeholder text, and fills the image either from a Bitmap directly or from a uri, GlideUrl or
 * string URL through Glide. Callers set the public properties first, then call refreshView. It
 * creates any missing children, applies the text and size settings, resolves a corner radius and
 * starts the load. Load results come back through success and failure callbacks, which switch the
 * visibility of the three children and notify the registered ZDImageViewListener. clear resets
 * most properties but keeps the created children, so a later refreshView reuses them.
 */
package com.zoho.desk.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.util.TypedValue.COMPLEX_UNIT_PX
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.BaseRequestOptions
import com.bumptech.glide.request.RequestOptions

class ZDImageView : FrameLayout {

    /**
     * Created once by initAndAddViews, with its subtype picked from isZoomable at that moment;
     * changing isZoomable afterwards does not swap it.
     */
    private var radialImageView: ZDRadialImageView? = null
    /**
     * Created only when isZoomable is true at build time; otherwise it stays null, so every use
     * goes through a safe call.
     */
    private var progressBar: ProgressBar? = null
    /**
     * Created only if placeHolderText is non-null when the children are first built.
     */
    private var textView: TextView? = null
    private var zdImageViewListener: ZDImageViewListener? = null
    var placeHolderText: String? = null
    var fontColor: Int? = null
    var fontSize: Float? = null
    var scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER
    var photoUrl: String? = null
    var glideUrl: GlideUrl? = null
    var uri: Uri? = null
    var bitmap: Bitmap? = null
    var glideOptions: BaseRequestOptions<*>? = null
    var placeHolderRes: Int? = null
    var placeHolderTintColor: Int? = null
    var showStaticPlaceholder: Boolean = false
    /**
     * -1 leaves the layout height unchanged; used only by showPlaceHolder when
     * showStaticPlaceholder is set.
     */
    var staticPlaceHolderHeight: Int = -1
    var staticPlaceHolderWidth: Int = -1
    var placeHolderDrawable: Drawable? = null
    /**
     * Given in dp and converted to pixels in loadView; ignored when the background is a
     * ZDGradientDrawable, whose own corner radius wins.
     */
    var radius: Float? = null
    var typeFace: Typeface? = null
    var fontWeight: Int? = null
    var isZoomable: Boolean = false
    var retainSizeOnZoom: Boolean = false
    var retrieveFromCache: Boolean = false
    /**
     * Pixel size applied to both progress bar dimensions; -1 keeps WRAP_CONTENT.
     */
    var progressBarSize: Int = -1
    var signature: String = ""
    /**
     * Null until the first refreshView builds the image child.
     */
    val imageView: ImageView?
        get() = radialImageView

    interface ZDImageViewListener {
        fun onSuccess()
        fun onFailed(e: GlideException?)
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
    }


    /**
     * Starts from full disk caching and adds placeholders only when no static placeholder is in
     * use. A positive pixel radius adds a scale transform followed by RoundedCorners. For example,
     * CENTER_CROP with radius 12 gives CenterCrop then RoundedCorners(12), while a radius of 0 or
     * null adds no transform. The radius parameter shadows the dp property.
     */
    private fun getGlideOptions(placeHolder: Int? = null, placeHolderDrawable: Drawable? = null, radius: Int? = null): RequestOptions {
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .apply {
                if (showStaticPlaceholder.not()) {
                    if (placeHolder != null) {
                        this.placeholder(placeHolder).fitCenter()
                    }
                    if (placeHolderDrawable != null) {
                        this.placeholder(placeHolderDrawable)
                    }
                }
            }
        radius?.takeIf { it > 0 }?.let { rad ->
            when (scaleType) {
                ImageView.ScaleType.CENTER -> options.transform(CenterInside(), RoundedCorners(rad))
                ImageView.ScaleType.CENTER_CROP -> options.transform(CenterCrop(), RoundedCorners(rad))
                ImageView.ScaleType.CENTER_INSIDE -> options.transform(CenterInside(), RoundedCorners(rad))
                else -> options.transform(FitCenter(), RoundedCorners(rad))
            }
        }
        return options
    }

    /**
     * Each child is built only while it is still null, so repeated refreshView calls add no
     * duplicates. Children added later draw above the image in the FrameLayout.
     */
    private fun initAndAddViews() {
        if (radialImageView == null) {
            radialImageView = if (isZoomable) ZDZoomableImageView(context) else ZDRadialImageView(context)
            radialImageView?.let { radialImageView ->
                radialImageView.id = R.id.zdITZDImageView
                radialImageView.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)
                radialImageView.scaleType = scaleType
                addView(radialImageView)
            }
        }
        if (progressBar == null && isZoomable) {
            progressBar = ProgressBar(context).apply {
                id = R.id.zdProgressView
                layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
                // ProgressBar has no addView, so this call resolves to the enclosing FrameLayout
                // and adds the bar as its child.
                addView(this)
            }
        }
        if (textView == null && placeHolderText != null) {
            placeHolderText?.let {
                textView = TextView(context).apply {
                    id = R.id.zdITTextView
                    layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
                    addView(this)
                }
            }

        }
        // Runs on every call, so changed text, font or size properties reach children that already
        // exist.
        setViewProperties()
    }

    /**
     * Picks the corner radius, then the source. A bitmap is shown as is. Otherwise the first
     * non-null of uri, glideUrl and photoUrl goes to Glide, and with no source at all the failure
     * path shows the placeholder.
     */
    private fun loadView() {
        initAndAddViews()
        radialImageView?.let { radialImageView ->
            var cornerRadius : Float? = null
            (background as? ZDGradientDrawable)?.let {
                cornerRadius = it.cornerRadius
            } ?: run {
                cornerRadius = radius?.let { context.dpToPx(it) }
            }
            cornerRadius?.let {
                radialImageView.setRadius(it)
                cropCornerRadius(it)
            }
            // A bitmap is shown directly without Glide, so no listener callback fires; the progress
            // bar and placeholder text are hidden.
            bitmap?.let { bitMap ->
                radialImageView.setImageBitmap(bitMap)
                radialImageView.visibility = View.VISIBLE
                progressBar?.visibility = View.GONE
                textView?.visibility = View.GONE
            } ?: run {
                // The first non-null source wins: with both uri and photoUrl set, the uri is
                // loaded.
                uri ?: glideUrl ?: photoUrl
            }?.let { dataUrl ->
                progressBar?.visibility = if ((isZoomable && retrieveFromCache) || showStaticPlaceholder) View.VISIBLE else View.GONE
                // -1 means no placeholder resource
                val placeHolderGlideRes = if (placeHolderText.isNullOrEmpty()) placeHolderRes ?: -1 else -1
                // Turns the -1 sentinel back into null for getGlideOptions. With no placeholder
                // text and placeHolderRes set, the resource is passed on; any non-empty
                // placeholder text gives null.
                val placeHolderGlideResOrNull = placeHolderGlideRes.takeIf { it != -1 }
                // The pixel radius is truncated, so 12.7 becomes 12.
                val glideOptions = getGlideOptions(placeHolderGlideResOrNull, if (placeHolderText.isNullOrEmpty()) placeHolderDrawable else null, cornerRadius?.toInt())
                // Caller options are applied on top of the built ones, so any setting they share
                // takes the caller's value.
                this.glideOptions?.let { glideOptions.apply(it) }
                // The tint is set before loading and onSuccessFromGlide clears it, so it remains
                // only while a placeholder or failure image is shown.
                placeHolderTintColor?.let { this.radialImageView?.setColorFilter(it) }
                if (retrieveFromCache) {
                    loadOfflineImage(imageView = radialImageView,
                        onSuccess = {
                            onSuccessFromGlide(radialImageView)
                            setScaleType()
                        },
                        onFailed = { exception, _ ->
                            radialImageView.onFail()
                            zdImageViewListener?.onFailed(exception)
                        },
                        dataUrl, signature = signature, options = glideOptions)
                } else {
                    // The resource is forced to -1 when showStaticPlaceholder is set, in line with
                    // getGlideOptions, which also skips placeholders in that case.
                    radialImageView.loadImage(
                        dataUrl,
                        onSuccess = {
                            onSuccessFromGlide(radialImageView)
                            setScaleType()
                        },
                        onFailed = { exception, _ ->
                            radialImageView.onFail()
                            zdImageViewListener?.onFailed(exception)
                        },
                        resource = if (showStaticPlaceholder) -1 else placeHolderGlideRes,
                        retainSizeOnZoom = retainSizeOnZoom,
                        signature = signature,
                        options = glideOptions
                    )
                }
            } ?: run {
                // With no source, the failure display is shown, but the listener is not called.
                radialImageView.onFail()
            }

        }
    }


    /**
     * Hides the progress bar. With placeholder text set, it shows the text and hides the image.
     * Otherwise it shows placeHolderDrawable, or else the drawable loaded from placeHolderRes, and
     * does nothing when neither exists.
     */
    internal fun ZDRadialImageView.onFail() {
        progressBar?.visibility = View.GONE
        if (placeHolderText != null) {
            textView?.visibility = View.VISIBLE
            visibility = View.GONE
        } else {
            (placeHolderDrawable ?: placeHolderRes?.let {
                // Inside this extension, this is the image child, so the outer view's context is
                // named explicitly.
                ContextCompat.getDrawable(this@ZDImageView.context, it)
            }).takeIf { it != null }?.let { showPlaceHolder(it) }
        }
    }

    /**
     * Clears the placeholder tint, hides progress and text, reveals the image, and notifies the
     * listener last.
     */
    internal fun onSuccessFromGlide(radialImageView: ZDRadialImageView) {
        radialImageView.clearColorFilter()
        progressBar?.visibility = GONE
        textView?.visibility = GONE
        radialImageView.visibility = VISIBLE
        zdImageViewListener?.onSuccess()
    }

    internal fun setScaleType() {
        radialImageView?.scaleType = scaleType
    }

    private fun setViewProperties() {
        if (progressBarSize != -1) {
            progressBar?.layoutParams?.height = progressBarSize
            progressBar?.layoutParams?.width = progressBarSize
        }
        textView?.let {
            // The text starts hidden when an image placeholder is configured and visible
            // otherwise.
            it.visibility = if (placeHolderRes != null || placeHolderDrawable != null) View.GONE else View.VISIBLE
            placeHolderText?.let { text ->
                it.text = text
            }
            fontColor?.let { color ->
                it.setTextColor(color)
            }
            fontSize?.let { textSize ->
                it.setTextSize(COMPLEX_UNIT_PX, textSize)
            }
            typeFace?.let { tf ->
                it.typeface = tf
            }
            fontWeight?.let { wt ->
                it.setTypeface(it.typeface, wt)
            }
        }
        radialImageView?.scaleType = scaleType
    }

    /**
     * The size override applies only with showStaticPlaceholder and only for dimensions other than
     * -1. It writes into layoutParams, which initAndAddViews always sets.
     */
    private fun ImageView.showPlaceHolder(placeHolderDrawable: Drawable) {
        if (showStaticPlaceholder) {
            if (staticPlaceHolderHeight != -1) {
                layoutParams.height = staticPlaceHolderHeight
            }
            if (staticPlaceHolderWidth != -1) {
                layoutParams.width = staticPlaceHolderWidth
            }
        }
        visibility = View.VISIBLE
        setImageDrawable(placeHolderDrawable)
        placeHolderTintColor?.let {
            setColorFilter(it)
        }
    }

    /**
     * Leaves the static placeholder sizes, typeFace, fontWeight, progressBarSize and the built
     * children untouched, and starts no reload; call refreshView for that.
     */
    fun clear() {
        zdImageViewListener = null
        placeHolderText = null
        fontColor = null
        fontSize = null
        scaleType = ImageView.ScaleType.FIT_CENTER
        photoUrl = null
        glideUrl = null
        uri = null
        bitmap = null
        glideOptions = null
        placeHolderRes = null
        placeHolderTintColor = null
        showStaticPlaceholder = false
        placeHolderDrawable = null
        radius = null
        isZoomable = false
        retainSizeOnZoom = false
        retrieveFromCache = false
        signature = ""
    }

    fun cropCornerRadius(radius: Float) {
        // Does nothing before the image child exists.
        radialImageView?.run {
            this.setRadius(radius)
            requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * The entry point that applies property changes: it redraws, then rebuilds and reloads through
     * loadView.
     */
    fun refreshView() {
        invalidate()
        loadView()
    }

    fun removeImageViewListener() {
        zdImageViewListener = null
    }

    fun setImageViewListener(listener: ZDImageViewListener) {
        this.zdImageViewListener = listener
    }

    /**
     * The order is height, then width. These sizes take effect only when showStaticPlaceholder is
     * set and a placeholder is shown.
     */
    fun setPlaceHolderImageViewSize(height: Int, width: Int) {
        this.staticPlaceHolderHeight = height
        this.staticPlaceHolderWidth = width
    }
}
