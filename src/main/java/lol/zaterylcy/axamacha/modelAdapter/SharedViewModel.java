package lol.zaterylcy.axamacha.modelAdapter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

//общая модель активности: сигнал об изменении звёзд для обоих списков
public class SharedViewModel extends ViewModel {
    private final MutableLiveData<Item> business = new MutableLiveData<>();

    public LiveData<Item> getBusiness() {
        return business;
    }

    public void setBusiness(Item item) {
        business.setValue(item);
    }
}
