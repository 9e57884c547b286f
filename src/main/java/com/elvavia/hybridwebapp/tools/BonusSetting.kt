package com.elvavia.hybridwebapp.tools

/**
 * How the bonus list behaves in page mode and in article mode.
 */
class BonusSetting(val displayBonusInPage: BonusListBehaviour, val displayBonusInArticle: BonusListBehaviour)
