/*
 * Holds the last starred or unstarred Item in LiveData so that every fragment observing it can
 * refresh. Because setValue is used, callers must be on the main thread, and observers see only
 * the latest item.
 */
package lol.zaterylcy.axamacha.modelAdapter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

//общая модель активности: сигнал об изменении звёзд для обоих списков
public class SharedViewModel extends ViewModel {
    private final MutableLiveData<Item> starChange = new MutableLiveData<>();

    public LiveData<Item> getStarChange() {
        return starChange;
    }

    public void setStarChange(Item item) {
        starChange.setValue(item);
    }
}
