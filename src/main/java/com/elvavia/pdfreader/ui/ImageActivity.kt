/*
 * Shows one image full screen in a WebView, with a legend below it and a close button. onCreate
 * reads the view model and the legend from the intent extras. onStart builds the HTML page on the
 * IO dispatcher and loads it on the UI thread, cancelling any earlier job first. Each touch goes
 * to a gesture detector before normal dispatch: a double tap toggles zoom and a downward fling
 * closes the screen.
 */
package com.elvavia.pdfreader.ui

import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GestureDetectorCompat
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.viewmodel.ImageViewModel
import com.elvavia.pdfreader.databinding.PdfreaderActivityImageBinding
import com.elvavia.pdfreader.ui.extension.overridePendingTransitionCompat
import com.elvavia.pdfreader.ui.extension.setUISystemBarStyle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class ImageActivity: AppCompatActivity() {
  private lateinit var binding: PdfreaderActivityImageBinding
  private var viewModel: ImageViewModel? = null
  private var gestureDetector: GestureDetectorCompat? = null
  private var zoomed: Boolean = false
  private var job: Job? = null
  val zoomQuarter = 1f / 4f
  val zoom2X = 2f
  val cent = 100

  private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
    override fun onDown(e: MotionEvent): Boolean {
      return true
    }

    // A fling closes the screen only if it is mostly vertical, downward, longer than 100 px and
    // faster than 100 px/s. For example, diffY 150, diffX 40 and velocityY 300 closes it, while
    // diffY -150 does not.
    override fun onFling(
      e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float
    ): Boolean {
      if (e1 == null) return false
      val diffY = e2.y - e1.y
      val diffX = e2.x - e1.x
      return if (Math.abs(diffX) < Math.abs(diffY) && Math.abs(diffY) > cent && Math.abs(velocityY) > cent && diffY > 0) {
        this@ImageActivity.runOnUiThread {
          finishWithTransition()
        }
        true
      } else {
        false
      }
    }

    // The zoomed flag picks the direction: zooming in doubles the scale, and zooming out applies a
    // quarter factor.
    override fun onDoubleTap(e: MotionEvent): Boolean {
      if(zoomed) {
        binding.webImageContainer.zoomBy(zoomQuarter)
        zoomed = false
      }
      else {
        binding.webImageContainer.zoomBy(zoom2X)
        zoomed = true
      }
      return true
    }
  }

  /**
   * The image tag is put in place of the {IMAGE} marker, and the style block centres the picture
   * on black, no larger than the viewport. If there is no view model, an empty array is used.
   */
  private suspend fun buildHtml(): String {
    return withContext(Dispatchers.IO) {
      val src = viewModel?.imageInfos?.src ?: ByteArray(0)
      val html = "<img src=\"data:image/jpeg;base64,%s\" class=\"img\"/>".format(src)

      """{IMAGE}<style>
        body{                background-color: black;               display: flex;               justify-content: center;               align-items: center;        }
        .img{
            display: block;
            margin-left: auto;
            margin-right: auto;
            max-height: 100%;
            max-width: 100%;
        }
    </style>""".replace("{IMAGE}", html)
    }
  }

  /**
   * The detector sees each event before the views do, so gestures are caught even when the WebView
   * handles the touch itself.
   */
  override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
    if (ev != null) {
      gestureDetector?.onTouchEvent(ev)
      return super.dispatchTouchEvent(ev)
    }
    return false
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = PdfreaderActivityImageBinding.inflate(layoutInflater)
    setContentView(binding.root)
    // The extras must be present, or the non-null assertion throws when the activity is created.
    val extras = intent.extras!!
    val vModel = extras.get("viewModel")
    viewModel = vModel as? ImageViewModel
    gestureDetector = GestureDetectorCompat(this, gestureListener)
    binding.button.setOnClickListener {
      this.runOnUiThread {
        finishWithTransition()
      }
    }
    val legend = intent.extras!!.getString("legend")
    binding.legend.text = legend
  }

  override fun onDestroy() {
    super.onDestroy()
    binding.button.setOnClickListener(null)
    gestureDetector = null
    job?.cancel()
  }

  override fun onStart() {
    super.onStart()
    // Cancelling first means a restart does not leave two HTML loads racing each other.
    job?.cancel()
    job = GlobalScope.async {
      val html = buildHtml()
      this@ImageActivity.runOnUiThread {
        loadHtml(html)
      }
    }
    setUISystemBarStyle(false, window)
  }

  private fun loadHtml(html: String) {
    binding.webImageContainer.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null)
    binding.webImageContainer.settings.builtInZoomControls = true
    binding.webImageContainer.settings.displayZoomControls = false
    WebView.setWebContentsDebuggingEnabled(false)
  }

  /**
   * Closes with no enter animation and a slide-down exit, the same exit the button and the fling
   * both use.
   */
  private fun finishWithTransition() {
    this@ImageActivity.supportFinishAfterTransition()
    overridePendingTransitionCompat(this@ImageActivity, R.anim.pdfreader_no_animation, R.anim.pdfreader_slide_out_down)
  }
}
