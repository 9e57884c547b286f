/*
 * Shares one nullable reader reference across the whole process through a mutable companion field.
 */
package com.elvavia.hybridwebapp.analytics

import com.elvavia.hybridwebapp.tools.HybridAppReader

class CommonData {
    companion object{
        var reader: HybridAppReader? = null
    }
}
