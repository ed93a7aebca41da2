/*
 * Saves each entity's types response as an object under a key made of PLUS_ONE_TYPES followed by
 * the entity id, and records the saved ids in SAVED_ENTITIES as one comma-joined string. That
 * record is this class's only list of which per-entity keys exist, and drop uses it to remove
 * every one of them.
 */
package via.rider.repository;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import via.rider.frontend.response.GetPassengersTypesResponse;
import via.rider.infra.repository.BaseRepository;

/**
 * Keeps the passenger and item types downloaded for each city (or other entity).
 */
public class PlusOneTypeRepository extends BaseRepository {

    private static final String PREFS = "via.rider.repository.PLUS_ONE_TYPES_PREFS";
    private static final String PLUS_ONE_TYPES = "via.rider.repository.PLUS_ONE_TYPES_";
    private static final String SAVED_ENTITIES = "via.rider.repository.PLUS_ONE_TYPES_ENTITIES";

    public PlusOneTypeRepository(Context context) {
        super(context, PREFS);
    }

    public void savePlusOneTypes(Long entityId, GetPassengersTypesResponse response) {
        // For entity 42 the key is the PLUS_ONE_TYPES prefix followed by 42.
        saveObject(PLUS_ONE_TYPES + entityId, response);
        Set<String> entities = getSavedEntities();
        // The set drops duplicates, so saving the same entity twice lists it once.
        entities.add(String.valueOf(entityId));
        setString(SAVED_ENTITIES, String.join(",", entities));
    }

    /**
     * The types saved for the entity, or null.
     */
    public GetPassengersTypesResponse getPlusOneTypes(Long entityId) {
        return getObject(PLUS_ONE_TYPES + entityId, GetPassengersTypesResponse.class);
    }

    public void clearPlusOneTypes(Long entityId) {
        // The id stays in SAVED_ENTITIES, so a later drop removes this key again without harm.
        remove(PLUS_ONE_TYPES + entityId);
    }

    /**
     * Forgets the types of every entity.
     */
    public void drop() {
        for (String entityId : getSavedEntities()) {
            remove(PLUS_ONE_TYPES + entityId);
        }
        remove(SAVED_ENTITIES);
    }

    private Set<String> getSavedEntities() {
        Set<String> entities = new HashSet<>();
        String saved = getString(SAVED_ENTITIES, "");
        // Splitting an empty string gives one empty part, skipped by the check below; a stored
        // "3,7" gives the ids "3" and "7".
        for (String entityId : saved.split(",")) {
            if (!entityId.isEmpty()) {
                entities.add(entityId);
            }
        }
        return entities;
    }
}
