/*
 * Plain unit tests for the rules that trim a next ride's leg previews, run without Robolectric or
 * the backend. The leg helper wraps a LegPreview of the given type, minutes, line name and icon in
 * a LegPreviewConfiguration whose three flags are all true, so every leg starts with its badge
 * shown. Each test passes a list through one rule. It then compares the kept legs with the
 * original objects by list equality, or checks the badge flag of each leg.
 */
package via.rider.activities.nextrides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import via.rider.activities.multileg.MultiLegType;
import via.rider.frontend.entity.ride.recurring.LegPreview;

/** The rules that shorten a next ride's leg preview until it fits its row. */
public class LegPreviewRulesTest {

    private static LegPreviewConfiguration leg(MultiLegType type, Integer minutes, String lineName, String lineIcon) {
        // LegPreview takes the icon before the line name, the reverse of this helper's own
        // parameter order.
        return new LegPreviewConfiguration(new LegPreview(type.getType(), minutes, lineIcon, lineName, null, null, null),
                true, true, true);
    }

    @Test
    public void walksAreKeptOnlyAtTheStartAndTheEnd() {
        List<LegPreviewConfiguration> legs = Arrays.asList(leg(MultiLegType.WALKING, 3, null, null),
                leg(MultiLegType.BUS, 10, "12", null), leg(MultiLegType.WALKING, 2, null, null),
                leg(MultiLegType.BUS, 8, "7", null), leg(MultiLegType.WALKING, 4, null, null));

        List<LegPreviewConfiguration> shown = new WalkingLegRule().apply(legs);

        // Of the three walks, only the middle one at index 2 is dropped. The first and last are
        // kept along with both buses.
        assertEquals(Arrays.asList(legs.get(0), legs.get(1), legs.get(3), legs.get(4)), shown);
    }

    @Test
    public void zeroMinuteWalksAreDroppedEvenWhenTheLegsFit() {
        ZeroDurationLegRule rule = new ZeroDurationLegRule();
        List<LegPreviewConfiguration> legs = Arrays.asList(leg(MultiLegType.WALKING, 0, null, null),
                leg(MultiLegType.WALKING, null, null, null), leg(MultiLegType.BUS, 0, "12", null));

        List<LegPreviewConfiguration> shown = rule.apply(legs);

        // The rule reports itself as always applied, so it trims legs even when they already fit.
        assertTrue(rule.isAlwaysApplied());
        // Only the walk with 0 minutes goes. The walk with null minutes and the bus with 0 minutes
        // are both kept.
        assertEquals(Arrays.asList(legs.get(1), legs.get(2)), shown);
    }

    @Test
    public void aLongLineNameWithoutIconLosesItsBadge() {
        List<LegPreviewConfiguration> legs = Arrays.asList(leg(MultiLegType.BUS, 5, "Express", null),
                leg(MultiLegType.BUS, 5, "Express", "https://icons/express.png"), leg(MultiLegType.BUS, 5, "M1", null));

        List<LegPreviewConfiguration> fitted = new LongNameLegRule().apply(legs);

        // The long name "Express" without an icon loses its badge. The same name with an icon, and
        // the short "M1" without one, keep theirs.
        assertFalse(fitted.get(0).getShouldShowBadge());
        assertTrue(fitted.get(1).getShouldShowBadge());
        assertTrue(fitted.get(2).getShouldShowBadge());
    }

    @Test
    public void onlyBadgesWithoutIconsSurviveTheIconlessRule() {
        List<LegPreviewConfiguration> legs = Arrays.asList(leg(MultiLegType.BUS, 5, "12", null),
                leg(MultiLegType.BUS, 5, "12", "https://icons/12.png"));

        List<LegPreviewConfiguration> fitted = new IconlessLegRule().apply(legs);

        // The leg without an icon keeps its badge, and the one with an icon loses it.
        assertTrue(fitted.get(0).getShouldShowBadge());
        assertFalse(fitted.get(1).getShouldShowBadge());
    }
}
