/*
 * Parses a raw JSON reply with Gson into the entity class named by the subclass's type argument
 * and routes it to onSuccess or onError. The default onSuccess and onError both end in onComplete,
 * so an override should call super to keep that.
 */
package com.lanlevan.ambarella;

import com.lanlevan.ambarella.util.Logger;
import com.lanlevan.ambarella.enitity.AResBase;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;

/**
 * Handles the data parsing and the result callbacks.
 *
 * @param <T> the response entity type
 */
public abstract class ResultHandler<T extends AResBase> implements ResultCallback<T> {

    private static final String TAG = ResultHandler.class.getSimpleName();
    private static Gson gson = new Gson();

    @Override
    public void onSuccess(T baseEntity) {
        onComplete();
    }

    @Override
    public void onError() {
        onComplete();
    }

    @Override
    public void onComplete() {
    }

    // Resolves the response type from the subclass's generic argument
    @SuppressWarnings("unchecked")
    private final Class<T> getResultClass() {
        // Works only when the concrete class directly extends ResultHandler with a concrete type
        // argument, as the anonymous handlers do; otherwise the cast or lookup throws, and
        // handleResponse turns that into onError.
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        return (Class<T>) type.getActualTypeArguments()[0];
    }

    @Override
    public T parse(int what, String data) throws Throwable {

        Class<T> cls = null;
        if((cls = getResultClass()).isAssignableFrom(Void.class)) {
            return null;
        } else {
            return gson.fromJson(data,cls );
        }

    }

    /**
     * An rval other than 0, a null entity or any exception from parse all lead to onError, so each
     * response triggers exactly one of onSuccess or onError.
     */
    final void handleResponse(int what, String data) {
        try {
            T baseEntity = parse(what, data);
            if (baseEntity != null) {
                if (baseEntity.getRval() == 0) {
                    onSuccess(baseEntity);
                } else {
                    onError();
                }
            } else {
                onError();
                Logger.log("data is null.");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            onError();
        }
    }

}
