/*
 * Shows a bottom sheet with an English and a Vietnamese option. Tapping either one saves the
 * matching locale tag through ConfigManage, closes the sheet and then runs the caller's callback,
 * so the callback can read the newly stored language.
 */
package com.zalroria.myai.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zalroria.myai.ConfigManage
import com.zalroria.myai.databinding.DialogLanguageBinding

class Languages(val callback: Runnable) : BottomSheetDialogFragment() {

    lateinit var binding: DialogLanguageBinding
    lateinit var configManage: ConfigManage

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = DialogLanguageBinding.inflate(inflater, container, false)
        // Without a context, no ConfigManage is created and neither button gets a listener.
        context?.let {
            configManage = ConfigManage(requireContext())

            binding.buttonLanEn.setOnClickListener {
                configManage.language = "en-US"
                dismiss()
                callback.run()
            }

            binding.buttonLanVi.setOnClickListener {
                configManage.language = "vi-VN"
                dismiss()
                callback.run()
            }
        }

        // Keeps this fragment instance, and the callback it holds, across configuration changes
        // such as rotation.
        retainInstance = true
        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Opens the sheet fully expanded rather than at its collapsed peek height.
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        return dialog
    }
}
