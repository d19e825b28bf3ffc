package android.databinding;

import android.view.View;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.databinding.ArtObjectAudioPlayerBinding;

/**
 * The class a data-binding build generates to map a bound layout to its binding class;
 * DataBindingUtil creates one and ViewDataBinding reads TARGET_MIN_SDK.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 16;

    /**
     * Only the audio player layout has a binding here; any other layout id returns null.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.artobject_fragment_audio_player:
                return ArtObjectAudioPlayerBinding.bind(view, bindingComponent);
        }
        return null;
    }
}
