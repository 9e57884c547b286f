/*
 * Shows the table of contents full-size in a WebView, built from an RxeViewModel passed in the
 * launching intent's extras. onCreate reads that model and wraps its TOC string in a TocViewModel.
 * It hands a TocView the inflated item layout, a WebViewClientRxe and a closure. The closure
 * closes the screen with a slide-down animation once a link is chosen. onStart loads the page,
 * onAttachedToWindow paints the container and applies the blur, and onDestroy clears the TocView
 * before removing the views.
 */
package com.elvavia.pdfreader.ui.articlefragment

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.ReaderUtils
import com.elvavia.pdfreader.core.TocSize
import com.elvavia.pdfreader.core.viewmodel.RxeViewModel
import com.elvavia.pdfreader.core.viewmodel.TocViewModel
import com.elvavia.pdfreader.databinding.PdfreaderActivityTocBinding
import com.elvavia.pdfreader.ui.BlurBuilder
import com.elvavia.pdfreader.ui.delegate.JavascriptActionDelegate
import com.elvavia.pdfreader.ui.extension.colorFromResource
import com.elvavia.pdfreader.ui.extension.overridePendingTransitionCompat
import com.elvavia.pdfreader.ui.extension.resizeTopBar
import com.elvavia.pdfreader.ui.extension.setUpWindowInsetsListener

internal open class TocActivity : AppCompatActivity(), JavascriptActionDelegate {
    private lateinit var binding: PdfreaderActivityTocBinding
    internal lateinit var tocView: TocView
    internal lateinit var model: RxeViewModel
    internal lateinit var tocViewModel: TocViewModel
    open var layoutId: Int = R.layout.pdfreader_activity_toc

    /**
     * Runs after onCreate, so binding and tocViewModel are already set here, and setUpTocView has
     * already passed the theme to the view model.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        binding.layoutToc.containerToc.setBackgroundColor(tocViewModel.backgroundColor)
        BlurBuilder.applyTransitionBlur(this, binding.tocRoot, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = PdfreaderActivityTocBinding.inflate(layoutInflater)
        // The activity needs a RxeViewModel under "model": with no extras the !! throws, and a
        // missing or differently typed value makes the cast fail.
        val extras = intent.extras!!
        model = extras["model"] as RxeViewModel
        // A null TOC becomes an empty string, so TocViewModel always gets a non-null TOC.
        tocViewModel = TocViewModel(TocSize.FULL, model.getToc() ?: "")
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        val toolbar: Toolbar = binding.layoutToc.toolbar.toolbar
        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
            val drawable: Drawable? = ResourcesCompat.getDrawable(
                this@TocActivity.resources,
                R.drawable.pdfreader_lecteur_arrow_down,
                this@TocActivity.theme
            )
            drawable?.let {
                // SRC_ATOP paints the accent colour only where the arrow drawable is opaque,
                // keeping its shape.
                it.colorFilter = PorterDuffColorFilter(
                    this@TocActivity.resources.colorFromResource(R.color.pdfreader_colorAccent),
                    PorterDuff.Mode.SRC_ATOP
                )
                setHomeAsUpIndicator(it)
            }
        }

        // The top container is resized each time window insets are dispatched to the root.
        setUpWindowInsetsListener(binding.tocRoot) { insets ->
            resizeTopBar(binding.layoutToc.topContainer, insets)
        }


        // With a parent given, inflate attaches the item to containerToc and returns containerToc
        // itself, not the item view.
        val rxe = layoutInflater.inflate(R.layout.pdfreader_item_rxe, binding.layoutToc.containerToc)

        // This closure is called from TocView.onLinkClicked once it has stored the chosen entity
        // id.
        tocView = TocView(tocViewModel) {
            runOnUiThread {
                supportFinishAfterTransition()
                overridePendingTransitionCompat(
                    this@TocActivity,
                    R.anim.pdfreader_no_animation,
                    R.anim.pdfreader_slide_out_down
                )
                // Called after the finish has started, so it acts on the entity id that
                // onLinkClicked has just stored.
                tocViewModel.setEntityToGo()
            }
        }
        tocView.setUpTocView(
            RxeViewHolder(rxe),
            WebViewClientRxe(model, ReaderUtils.prefs(applicationContext))
        )
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to this screen reloads the URL.
        tocView.load()

    }


    override fun onDestroy() {
        // Clearing first detaches the JavaScript interface while the WebView still exists.
        tocView.clear()
        binding.layoutToc.root.removeAllViewsInLayout()
        super.onDestroy()
    }

    /**
     * The home arrow closes with the same slide-down as a link click; both branches still return
     * the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem) =
        if (item.itemId == android.R.id.home) {
            supportFinishAfterTransition()
            overridePendingTransitionCompat(
                this,
                R.anim.pdfreader_no_animation,
                R.anim.pdfreader_slide_out_down
            )
            super.onOptionsItemSelected(item)
        } else {
            super.onOptionsItemSelected(item)
        }
}
