/*
 * Shows help content in a full-screen WebView that loads the URL from the READER_HELP_URL string
 * resource, with JavaScript enabled. A toolbar acts as the action bar and uses a down-arrow home
 * icon tinted with the accent colour. Window insets are forwarded to resizeTopBar. The onResume
 * and onPause overrides give the screen a slide-up entry and a slide-down exit.
 */
package com.elvavia.pdfreader.ui

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.databinding.PdfreaderActivityHelpBinding
import com.elvavia.pdfreader.ui.extension.colorFromResource
import com.elvavia.pdfreader.ui.extension.overridePendingTransitionCompat
import com.elvavia.pdfreader.ui.extension.resizeTopBar
import com.elvavia.pdfreader.ui.extension.setUpWindowInsetsListener

class HelpActivity : AppCompatActivity() {
  private lateinit var binding: PdfreaderActivityHelpBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    binding = PdfreaderActivityHelpBinding.inflate(layoutInflater)
    setContentView(binding.root)
    val webView = binding.webview
    WebView.setWebContentsDebuggingEnabled(false)
    // Setting a plain WebViewClient keeps link navigation inside this WebView.
    webView.webViewClient = WebViewClient()
    webView.settings.javaScriptEnabled = true
    val url = resources.getString(R.string.READER_HELP_URL)
    webView.loadUrl(url)

    setSupportActionBar(binding.toolbar.root)
    supportActionBar?.let {
      it.setDisplayShowTitleEnabled(false)
      it.setDisplayHomeAsUpEnabled(true)
      val upArrow = ResourcesCompat.getDrawable(resources, R.drawable.pdfreader_lecteur_arrow_down, theme)
      if(upArrow != null) {
        // SRC_ATOP keeps the arrow's shape and alpha but replaces its colour with the accent
        // colour.
        upArrow.colorFilter = PorterDuffColorFilter(colorFromResource(resources, R.color.pdfreader_colorAccent), PorterDuff.Mode.SRC_ATOP)
        it.setHomeAsUpIndicator(upArrow)
      }
    }
    setUpWindowInsetsListener(binding.helpRoot) { insets -> resizeTopBar(binding.helpRoot, insets) }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      android.R.id.home -> {
        // Finishing here lets the shared-element transition run, and the call still falls through
        // to super.
        supportFinishAfterTransition()
        super.onOptionsItemSelected(item)
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  override fun onPause() {
    super.onPause()
    // Each time the screen pauses, the fade-in and slide-out-down pair is passed as the pending
    // transition, so leaving looks like the sheet sliding away.
    overridePendingTransitionCompat(this, R.anim.pdfreader_fade_in, R.anim.pdfreader_slide_out_down)
  }

  override fun onResume() {
    super.onResume()
    // The slide-in-up and fade-out pair is passed on every resume, not only on the first launch.
    overridePendingTransitionCompat(this, R.anim.pdfreader_slide_in_up, R.anim.pdfreader_fade_out)
  }
}
