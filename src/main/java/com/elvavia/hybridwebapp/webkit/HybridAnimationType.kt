/*
 * Lists the four transition kinds passed to hybridAnimation.
 */
package com.elvavia.hybridwebapp.webkit

enum class HybridAnimationType
{
    POP,
    PUSH,
    MODAL,
    DISMISS
}
