package com.galmevio.shifu.view.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.galmevio.shifu.R

/** Lists the cities; a pick is reported to the listener with its position in the list. */
class SelectCityDialog : DialogFragment() {

    interface CitySelectedListener {
        fun onCitySelected(cityName: String, position: Int)
    }

    /** Not kept across recreation: a recreated dialog just closes on a pick. */
    private var listener: CitySelectedListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val cities = arguments?.getStringArrayList(ARG_CITIES) ?: arrayListOf<String>()
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.choose_city)
            .setItems(cities.toTypedArray()) { _, which ->
                listener?.onCitySelected(cities[which], which)
            }
            .create()
    }

    companion object {
        private const val ARG_CITIES = "cities"

        fun newInstance(listener: CitySelectedListener, cities: List<String>): SelectCityDialog =
            SelectCityDialog().apply {
                this.listener = listener
                arguments = Bundle().apply { putStringArrayList(ARG_CITIES, ArrayList(cities)) }
            }
    }
}
