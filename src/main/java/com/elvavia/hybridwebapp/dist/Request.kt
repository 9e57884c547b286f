package com.elvavia.hybridwebapp.dist

import com.elvavia.documentdownloader.DownloaderError
import com.elvavia.documentdownloader.DownloaderProgress
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.IOException
import java.net.URL
import java.util.concurrent.TimeUnit

/**
 * A **Request** instance is a class wrapping an HTTP Call using *OkHTTP* Library
 */
internal abstract class Request {

  private var atUrl: URL

  internal interface RequestCallCompletion {
    fun callFailCompletion(error: DownloaderError)

    fun callFinishCompletion()

    fun callProgressCompletion(progress: DownloaderProgress) {}
  }

  protected var completion: RequestCallCompletion? = null

  /**
   * The internal OkHTTP client
   */
  protected var okHttpClient: OkHttpClient? = null

  /**
   * is the current request being cancelled ?
   */
  protected var isCancelling = false

  /**
   * Gets the ResponseBody.
   *
   * @return [okhttp3.ResponseBody] the response's body
   */
  var serverResponse: ResponseBody? = null
    protected set

  internal constructor(atUrl: URL) {
    this.atUrl = atUrl
  }

  internal val client = OkHttpClient.Builder()

  internal var callback: Callback? = object : Callback {
    override fun onFailure(call: Call, e: IOException) {
      completion?.callFailCompletion( DownloaderError("OTHER_EXCEPTION", e) )
    }

    override fun onResponse(call: Call, response: Response) {
      if (response.code == 200) {
        processResponse(response)
      } else {
        val code = response.code
        completion?.callFailCompletion( DownloaderError("SERVER_CODE_ERROR", msg = response.body?.let{ "Response : ${it.string()}" } , code) )
      }
      response.close()
    }
  }

  /**
   * Clears the internal [okhttp3.OkHttpClient], and the [okhttp3.Callback]
   */
  open fun deinit() {
    this.okHttpClient = null
    this.callback = null
  }

  internal abstract fun getRequest( url: URL ): okhttp3.Request

  internal abstract fun processResponse(response: Response)

  /**
   * Immediately cancels the request.
   */
  abstract fun cancel()

  /**
   * Starts the OkHTTP request by instantiating a client, and trying a call using it.
   */
  fun start() {
    this.client.connectTimeout(30, TimeUnit.SECONDS)
    this.okHttpClient = client.build()
    this.callback?.let {  this.okHttpClient!!.newCall(this.getRequest( atUrl )).enqueue(it) }
  }

  /**
   * Sets the completion callback that will be called asynchronously according to the request status.
   *
   * @param completion a completion handler
   */
  fun setCallbackCompletion(completion: RequestCallCompletion) {
    this.completion = completion
  }

  internal fun defaultProcessResponse(response: Response) {
    if (isCancelling) {
      response.body?.close()
      return
    }
    if (response.code != 200) {
      completion?.let {
        val msg = if(response.body == null) null else "${response.body}"
        it.callFailCompletion( DownloaderError("SERVER_CODE_ERROR", msg = msg, response.code) )
      }
    } else {
      serverResponse = response.body
      completion?.callFinishCompletion()
      response.body?.close()
    }
  }
}
