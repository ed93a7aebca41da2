/*
 * Keeps an in-memory map of favourite points of interest keyed by location, rebuilt each time the
 * repository's LiveData emits to the given lifecycle owner, and hands each rebuilt list to an
 * optional callback. The inner PoiBitmapFactory looks entities up in that same map and caches
 * rendered marker bitmaps under an icon key built from colours, type and label, so entities with
 * equal keys share one bitmap.
 */
package via.rider.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import via.rider.components.map.PoiIconMarkerView;
import via.rider.controllers.googlemap.PoiMarkersController.PoiIconKey;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.SerializableFavorite;
import via.rider.repository.RepositoryManager;
import via.rider.repository.entities.PoiEntity;

public class PoiSuggestionsController{

    private static final ViaLogger LOGGER = ViaLogger.getLogger(PoiSuggestionsController.class);
    @Nullable
    private ActionCallback<List<PoiEntity>> callback;
    @Nullable
    private LinkedHashMap<LatLng, PoiEntity>  poiMap;
    private Context context;


    public PoiSuggestionsController(@NonNull Context context, @NonNull RepositoryManager repositoryManager, @NonNull LifecycleOwner lifecycleOwner) {
        this.context = context;
        new PoiBitmapFactory();
        repositoryManager.getPoiRepository().getFavoritePoiListAsync().observe(lifecycleOwner, this::onPoisChanged);
    }

    /**
     * A null list empties the map without calling the callback; any non-null list, even an empty
     * one, replaces the map and notifies.
     */
    private void onPoisChanged(List<PoiEntity> poiList) {
        if (poiList != null) {
            poiMap = new LinkedHashMap<>();
            for (PoiEntity poiEntity : poiList) {
                poiMap.put(poiEntity.getLatLng(), poiEntity);
            }
            if (callback != null) {
                callback.call(new ArrayList<>(poiMap.values()));
            }
        } else {
            poiMap = new LinkedHashMap<>();
        }
    }

    public SerializableFavorite toSerializableFavorite(PoiEntity poiEntity){
        return new SerializableFavorite(poiEntity.getLatitude(), poiEntity.getLongitude(), poiEntity.getDescription(), 3, poiEntity.getShortDescription());
    }

    @NonNull
    public List<PoiEntity> getPois(){
        if (poiMap == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(poiMap.values());
    }
    public boolean isPoiManuallySelected(LatLng poiLatLng){
        // False when the map is not loaded or has no entry at this exact LatLng; lookup uses
        // LatLng equality, so coordinates must match exactly.
        return poiMap != null && poiMap.containsKey(poiLatLng) && poiMap.get(poiLatLng).isManuallySelected();
    }

    public void setCallback(ActionCallback<List<PoiEntity>> callback) {
        this.callback = callback;
    }

    public class PoiBitmapFactory implements Serializable{
        /**
         * Bitmap cache keyed by PoiIconKey; entries are never removed, so it holds one bitmap per
         * distinct key ever requested.
         */
        private Map<PoiIconKey, Bitmap> mPoiColoredIconBitmaprMap;

        public PoiBitmapFactory(){
            mPoiColoredIconBitmaprMap = new HashMap<>();
        }

        /**
         * The label goes into the key only when the entity shows text on the map and has a
         * non-empty short description, otherwise null; the count is always 0, so label-less icons
         * of equal colours and type get equal keys.
         */
        private PoiIconKey createIconKey(PoiEntity entity){
            String iconText = entity.getShortDescription();
            Integer foregroundColor = ObjectUtils.resolveOrNull(() -> Color.parseColor(entity.getMainColor()));
            Integer backgroundColor = ObjectUtils.resolveOrNull(() -> Color.parseColor(entity.getSecondaryColor()));
            int count = 0;

            return new PoiIconKey(
                foregroundColor,
                backgroundColor,
                entity.getPoiType(),
                count,
                !entity.isTextOnMap() || TextUtils.isEmpty(iconText) ? null : iconText);
        }

        /**
         * Renders a marker view with count 0, passing the main colour with the type's icon and the
         * secondary colour with its background.
         */
        private PoiIconMarkerView createPoiIcon(PoiEntity entity) {
            PoiIconMarkerView customMarkerView = new PoiIconMarkerView(context);
            customMarkerView.setTvCount(0);
            customMarkerView.setIcon(
                    entity.getPoiType().getIconResId(),
                    entity.getMainColor());
            customMarkerView.setIconBackground(entity.getPoiType().getIconBgResId(), entity.getSecondaryColor());
            return customMarkerView;
        }

        /**
         * Null when no entity sits at this LatLng; otherwise the bitmap cached under the entity's
         * key is returned, or one is rendered, stored and returned, e.g. two POIs at different
         * places with equal keys get the same Bitmap.
         */
        public Bitmap getBitmap(@NonNull LatLng latLng){
            PoiEntity entity = getPoiEntity(latLng);
            if(entity != null){
                PoiIconKey key = createIconKey(entity);
                if(mPoiColoredIconBitmaprMap.containsKey(key)){
                    return mPoiColoredIconBitmaprMap.get(key);
                } else {
                    PoiIconMarkerView customMarkerView = createPoiIcon(entity);
                    Bitmap bitmap = customMarkerView.getBitmap();
                    mPoiColoredIconBitmaprMap.put(key, bitmap);
                    return bitmap;
                }
            }
            return null;
        }

        @Nullable
        public PoiEntity getPoiEntity(LatLng latLng){
            PoiEntity entity = null;
            if(poiMap != null && poiMap.containsKey(latLng)){
                entity = poiMap.get(latLng);
            } else {
                LOGGER.warning("getPoiEntity: poi for lat lng is not found");
            }
            return entity;
        }

    }
}
