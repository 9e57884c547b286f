/*
 * Passes a running update task's callbacks on to every registered listener, and keeps track of
 * that task for its mode. The list methods and callbacks take both the object's monitor and a
 * private lock. Each final outcome clears the task, which lets TaskManager.updateDist start a new
 * one.
 */
package com.elvavia.hybridwebapp.dist

import java.util.ArrayList

internal class TaskWrapper : ArrayList<LocalDistUpdateCallback>(), LocalDistUpdateCallback {

  private val lock = Any()

  private var _task: LocalDistUpdateTask? = null

  /**
   * Read and written under the lock, the same lock the callbacks hold when they clear it.
   */
  var task: LocalDistUpdateTask?
    get() = synchronized(lock) { _task }
    set(value) = synchronized(lock) { _task = value }

  @Synchronized
  override fun contains(element: LocalDistUpdateCallback): Boolean = synchronized(lock) { super.contains(element) }

  @Synchronized
  override fun add(element: LocalDistUpdateCallback): Boolean = synchronized(lock) { super.add( element ) }

  @Synchronized
  override fun remove(element: LocalDistUpdateCallback): Boolean = synchronized(lock) { super.remove( element ) }

  @Synchronized
  override fun onDistUpdateProgress( progress: Int ){
    synchronized(lock) {
      forEach {
        it.onDistUpdateProgress(progress)
      }
    }
  }

  @Synchronized
  override fun onUpdateFailed( message: String, localDistExists: Boolean ){
    synchronized(lock) {
      // a copy: a callback may remove itself while being called
      toList().forEach {
        it.onUpdateFailed(message, localDistExists)
      }
      // Cleared after every listener is notified, so no new task starts before the failure is
      // reported.
      _task = null
    }
  }

  @Synchronized
  override fun onLocalDistUpToDate() {
    synchronized(lock) {
      // a copy: a callback may remove itself while being called
      toList().forEach {
        it.onLocalDistUpToDate()
      }
      _task = null
    }
  }

  @Synchronized
  override fun onUpdateDownloadedAndWaiting() {
    synchronized(lock) {
      // Iterates the list itself rather than a copy, unlike the failure and up-to-date callbacks.
      forEach {
        it.onUpdateDownloadedAndWaiting()
      }
      _task = null
    }
  }
}
