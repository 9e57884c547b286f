/*
 * Defines three constant values for bonus-list behaviour.
 */
package com.elvavia.hybridwebapp.tools

enum class BonusListBehaviour { fullStayHere, fullGoTo, delta }
