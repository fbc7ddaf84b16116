/*
 * Lets the user file the current book under an existing collection or a new one, then returns the
 * collection name to the caller and closes. onCreate builds the screen and calls attach last,
 * which loads the collections. Tapping a row, or confirming a valid name in the create dialog,
 * makes the view model emit addResult. The observer then sets RESULT_OK and finishes.
 */
package com.talrenix.ui.collection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import com.talrenix.model.Book
import com.talrenix.reader.R
import com.talrenix.utils.observe
import com.talrenix.utils.setVisibility
import unnamed.ActivityCollectionBinding
import unnamed.CollectionAdapter
import unnamed.DialogHelper

class CollectionActivity : Hilt_CollectionActivity() {

    private val viewModel by viewModels<CollectionViewModel>()
    /**
     * Built on first use in setupRecycler; each row tap passes its Book to onCollectionSelected.
     */
    private val adapter by lazy { CollectionAdapter(viewModel::onCollectionSelected) }
    private lateinit var _binding: ActivityCollectionBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindLayout()
        setupRecycler()
        observeViewModel()
        setupListeners()
        // Comes after the observers are registered, so the collections it loads reach
        // updateCollections, and hasCollection has a list to check.
        viewModel.attach(this)
    }

    private fun observeViewModel() {
        observe(this, viewModel.showCreateDialog) { show ->
            if (show) showCreateDialog()
        }

        observe(this, viewModel.addResult) { state ->
            if (state.success) {
                val result = Intent().apply {
                    // The name can be null when the chosen collection has no title.
                    putExtra("BOOK_ADD_TO_COLLECTION", state.name)
                }
                setResult(Activity.RESULT_OK, result)
                finish()
            }
        }

        observe(this, viewModel.collectionList) { listCollection ->
            updateCollections(listCollection)
        }
    }


    /**
     * Inicializa el binding y carga el layout.
     */

    private fun bindLayout() {
        _binding = ActivityCollectionBinding.inflate(layoutInflater)
        setContentView(_binding.root)
    }

    /**
     * Configura el RecyclerView con el adaptador.
     */
    private fun setupRecycler() {
        _binding.rvCollections.adapter = adapter
    }

    /**
     * Configura los listeners de los botones.
     */
    private fun setupListeners() {
        _binding.btnAdd.setOnClickListener { onNewCollectionRequested() }
    }

    /**
     * Actualiza la lista de colecciones en el adaptador.
     */
    private fun updateCollections(collections: List<Book>) {
        if (collections.isEmpty()){
            // An empty list only shows the empty-state text; the adapter is not given the list.
            setVisibility(_binding.tvEmptyCollections, true)
        }else{
            setVisibility(_binding.tvEmptyCollections, false)
            adapter.submitList(collections)
        }
    }

    /**
     * Muestra un diálogo para crear una nueva colección.
     */
    private fun showCreateDialog() {
        DialogHelper()
            .setTitle(getString(R.string.dialog_create_title))
            .setDescription(getString(R.string.dialog_create_description))
            .setInputLines(INPUT_LINE_ZISE)
            .setPositiveText(getString(R.string.yes))
            .setNegativeText(getString(R.string.no))
            .also { dialog ->
                dialog.show(supportFragmentManager, "CREATE_COLLECTION")
                dialog.setOnPositiveClick {
                    onDialogConfirmed(dialog, it)
                }
            }
    }

    /**
     * Maneja la confirmación del diálogo para crear una colección.
     * aqui validamos si es que el campo no esta vacio y si no existe nombre ya repetido ademas que cierre correctamente
     */
    private fun onDialogConfirmed(dialog: DialogHelper, view: View) {
        // Trimming makes "  Poems " match "Poems" and turns blank input into an empty name that is
        // rejected.
        val collectionName = dialog.getInputText().trim()

        when {
            collectionName.isEmpty() -> dialog.showError(getString(R.string.dialog_error_title_collection_empty))
            // This is an exact, case-sensitive title match against the list loaded in attach.
            viewModel.hasCollection(collectionName) -> dialog.showError(getString(R.string.dialog_error_collection_exists))
            else -> {
                viewModel.createCollection(collectionName)
                // The dialog closes only on success; after either error it stays open so the name
                // can be corrected.
                dialog.dismiss()
            }
        }
    }

    private fun onNewCollectionRequested() {
        viewModel.requestCreateDialog()
    }

    /**
     * companion object para las constantes
     */
    companion object {
        /**
         * The number of lines given to the dialog's name input.
         */
        const val INPUT_LINE_ZISE = 5
    }
}
