package com.elvavia.hybridwebapp.dist

import android.content.Context
import com.elvavia.hybridwebapp.AppSetting
import java.net.URL
import java.util.HashMap

/**
 * A **TaskManager** class managing a dist update task
 */
class TaskManager ( ) {

  companion object {

    private val wrappersMappedByMode = HashMap<UpdateMode, TaskWrapper>()

    private fun getTaskWrapper( mode: UpdateMode ): TaskWrapper {
      wrappersMappedByMode[mode]?.let {
        return it
      }

      val wrapper = TaskWrapper()
      wrappersMappedByMode[mode] = wrapper

      return wrapper
    }

    fun addUpdateCallback( callback: LocalDistUpdateCallback, mode: UpdateMode ) {
      getTaskWrapper(mode).let{
        if ( !it.contains(callback) ) {
          it.add(callback)
        }
      }
    }

    fun removeUpdateCallback( callback: LocalDistUpdateCallback, mode: UpdateMode ) {
      getTaskWrapper(mode).remove(callback)
    }

    /**
     * Initiates a process to update the local dist folder with a distant one
     *
     * @param mode
     * @return a Boolean indicating whether a new task could be executed.
     */
    fun updateDist( mode: UpdateMode, context: Context ): Boolean {
      getTaskWrapper(mode).let{
        return if ( it.task == null ) {
          it.task = LocalDistUpdateTask(URL(AppSetting.distDwlUrl), mode, context, it)
          it.task!!.execute()
          true
        } else {
          false
        }
      }
    }
  }
}
