package com.elvavia.bonuskit

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import java.lang.ref.WeakReference

/**
 * The list of a controller's bonuses by title. A tap hands the bonus back to the controller and
 * closes the list.
 */
class BonusListActivity : AppCompatActivity() {

    companion object {
        /** The controller whose bonuses the next list shows, set by openBonusActivity. */
        internal var controller: WeakReference<BonusController>? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val controller = controller?.get() ?: return finish()
        setContentView(R.layout.bonuskit_list)

        val bonuses = controller.shown
        val list = findViewById<ListView>(R.id.bonusList)
        list.adapter = ArrayAdapter(
            this, android.R.layout.simple_list_item_1, bonuses.map { it["title"]?.toString() ?: "" }
        )
        list.setOnItemClickListener { _, _, index, _ ->
            controller.pick(bonuses[index])
            finish()
        }
    }
}
