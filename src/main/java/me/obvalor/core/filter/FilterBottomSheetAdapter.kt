/*
 * Builds a flat row list for a filter bottom sheet from the Config section that matches the
 * FilterType: statuses, a divider, then types. Each row's view type comes from its runtime class.
 * Clicks go through selectItem, which clears the selected flag on every item of the clicked group
 * and sets it on the clicked position, giving one choice per group. Callers read the result
 * through the two getSelected methods. The flags live on the Config objects themselves, so the
 * selection is also seen by any other holder of the same Config.
 */
package me.obvalor.core.filter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import me.obvalor.core.R
import me.obvalor.core.extensions.onClick

class FilterBottomSheetAdapter(
        private val config: Config,
        filterType: FilterType
) : RecyclerView.Adapter<FilterBaseViewHolder>() {
    /**
     * Assigned after initList in init; initList never reads them, so that order is harmless.
     */
    private val ITEM_CARD_STATUS: Int
    private val ITEM_CARD_TYPE: Int
    private val ITEM_CARD_DIVIDER: Int
    /**
     * Mixes ConfigStatus, ConfigType and CardDivider objects; it is filled once in init and never
     * resized afterwards.
     */
    private var list = ArrayList<Any>()

    init {
        when(filterType) {
            FilterType.TRANSACTION -> initList(config.transactionsTypes.status, config.transactionsTypes.type)
            FilterType.WITHDRAWAL -> initList(config.withdrawalTypes.status, config.withdrawalTypes.type)
            FilterType.REQUEST -> initList(config.requestTypes.status, config.requestTypes.type)
            FilterType.NOTIFICATION -> initList(config.notificationTypes.status, config.notificationTypes.type)
        }
        ITEM_CARD_STATUS = 0
        ITEM_CARD_TYPE = 1
        ITEM_CARD_DIVIDER = 2
    }

    // Statuses first, then a divider, then types; the first of each group starts selected
    private fun initList(statusList: List<ConfigStatus>, typeList: List<ConfigType>) {
        if (statusList.isNotEmpty()) {
            statusList.forEachIndexed { index, status ->
                if (index == 0) status.selected = true
                list.add(status)
            }
        }
        // The list starts empty, so a divider is added only when statuses exist. Two statuses and
        // three types give six rows: S0 selected, S1, divider, T0 selected, T1, T2. With no
        // statuses there is no divider, and with no types the divider ends the list.
        if (list.size > 0) {
            list.add(CardDivider())
        }
        if (typeList.isNotEmpty()) {
            typeList.forEachIndexed { index, type ->
                if (index == 0) type.selected = true
                list.add(type)
            }
        }
    }

    /**
     * The non-null argument only picks which group is reset; position picks the item to select.
     * Clicking row 1 in a six-row list clears every status, selects S1 and leaves T0 selected.
     */
    private fun selectItem(gPConfigStatus: ConfigStatus?, gPConfigType: ConfigType?, position: Int) {
        gPConfigStatus?.let {
            list.forEach {
                if (it is ConfigStatus) it.selected = false
            }
            if (list[position] is ConfigStatus) (list[position] as ConfigStatus).selected = true
            // Rebinds every row so the cards drawn for the old selection refresh too.
            notifyDataSetChanged()
        }
        gPConfigType?.let {
            list.forEach {
                if (it is ConfigType) it.selected = false
            }
            if (list[position] is ConfigType) (list[position] as ConfigType).selected = true
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        // Any object that is neither a status nor a type, which is the CardDivider here, maps to
        // the divider type.
        return when (list[position]) {
            is ConfigStatus -> ITEM_CARD_STATUS
            is ConfigType ->  ITEM_CARD_TYPE
            else -> ITEM_CARD_DIVIDER
        }
    }

    fun getSelectedGPConfigStatus():ConfigStatus? {
        // Returns the first selected status, or null when the group is empty; selectItem keeps at
        // most one selected.
        return list.find { it is ConfigStatus && it.selected } as? ConfigStatus
    }

    fun getSelectedGPConfigType(): ConfigType? {
        return list.find { it is ConfigType && it.selected } as? ConfigType
    }

    override fun onBindViewHolder(holder: FilterBaseViewHolder, position: Int) {
        when(holder) {
            is GPConfigStatusViewHolder -> {
                if (list[position] is ConfigStatus) {
                    holder.bind(list[position] as ConfigStatus)
                    holder.itemView.onClick {
                        // The position captured at bind time stays valid because the list never
                        // changes after init.
                        selectItem(list[position] as ConfigStatus, null, position)
                    }
                }
            }
            is GPConfigTypeViewHolder -> {
                if (list[position] is ConfigType) {
                    holder.bind(list[position] as ConfigType)
                    holder.itemView.onClick {
                        selectItem(null, list[position] as ConfigType, position)
                    }
                }
            }
            is FilterDividerViewHolder -> {

            }
        }
    }

    /**
     * Statuses and types share one card layout and differ only in holder class; every other view
     * type gets the divider layout.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): FilterBaseViewHolder {
        val itemView: View
        return when (viewType) {
            ITEM_CARD_STATUS -> {
                itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_filter_bottom_sheet_card, viewGroup, false)
                GPConfigStatusViewHolder(itemView)
            }
            ITEM_CARD_TYPE -> {
                itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_filter_bottom_sheet_card, viewGroup, false)
                GPConfigTypeViewHolder(itemView)
            }
            else -> {
                itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_filter_bottom_sheet_card_divider, viewGroup, false)
                FilterDividerViewHolder(itemView)
            }
        }
    }
}
