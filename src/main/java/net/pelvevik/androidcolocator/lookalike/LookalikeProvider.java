package net.pelvevik.androidcolocator.lookalike;

import com.welredor.android.lookalike.api.model.LookalikeData;

import io.reactivex.Observable;

/**
 * Provides a stream of {@link LookalikeData}.
 */
public interface LookalikeProvider {

    /**
     * Consumers get lookalike data only by subscribing to the returned Observable.
     */
    Observable<LookalikeData> observeLookalikeData();

}
