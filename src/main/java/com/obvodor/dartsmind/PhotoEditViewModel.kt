/*
 * Exposes a LiveData flag for a finished image update. When the ViewModel is cleared, it resets
 * the shared AppVars.pickedPhotoUri so that a later photo edit begins with no picked photo.
 */
package com.obvodor.dartsmind

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obvodor.dartsmind.appSupport.AppVars

class PhotoEditViewModel : ViewModel() {
    private val imageUpdateTaskDone : MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    fun isImageUpdateTaskDone(): MutableLiveData<Boolean> {
        return imageUpdateTaskDone
    }

    override fun onCleared() {
        super.onCleared()

        /*
            clean up the photo pick uri
         */
        AppVars.pickedPhotoUri = null
    }
}
