/*
 * Two request kinds, one naming an issue and one naming an offer.
 */
package com.elvavia.hybridwebapp.webkit

enum class PricingType(){
  ISSUE, OFFER
}
