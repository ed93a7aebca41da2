/*
 * Gathers one int constant per view id, so code can reach these ids through ViewIds rather than
 * through R.id. Each field is a static final copy of the R.id value with the same name, set when
 * the class is initialized. The private constructor keeps the class from being instantiated.
 * Renaming or removing an id in the layouts makes its line here fail to compile, so this list has
 * to change together with those ids.
 */
package via.rider;

import hall.georgia.R;

/**
 * View ids that the Kotlin views look up by name; each one is the R.id entry of the same name.
 */
public final class ViewIds {

    /**
     * Constants are kept in ASCII order of their names, with uppercase before lowercase, which is
     * why multiLegTopBarGroup sits ahead of multilegVerticalLineIcon. A new id goes in at its
     * place in that order.
     */
    public static final int bsAddressBottomSheet = R.id.bsAddressBottomSheet;
    /**
     * Each initializer must name the R.id field spelled exactly as the constant is. A constant
     * pointing at a different id would still compile but would hand out the wrong view.
     */
    public static final int btnAction = R.id.btnAction;
    public static final int btnActionNoBackground = R.id.btnActionNoBackground;
    public static final int cetNotesDropoff = R.id.cetNotesDropoff;
    public static final int cetNotesPickup = R.id.cetNotesPickup;
    public static final int changePlusOneTypesMain = R.id.changePlusOneTypesMain;
    public static final int civNotesSelector = R.id.civNotesSelector;
    public static final int civTravelReasonSelector = R.id.civTravelReasonSelector;
    public static final int detailsSkeletonView = R.id.detailsSkeletonView;
    public static final int flProposalProgressContainer = R.id.flProposalProgressContainer;
    public static final int flowTrackingHeader = R.id.flowTrackingHeader;
    public static final int footer = R.id.footer;
    public static final int gapView = R.id.gapView;
    public static final int ivBack = R.id.ivBack;
    public static final int ivLegDuration = R.id.ivLegDuration;
    public static final int ivLegIcon = R.id.ivLegIcon;
    public static final int ivLegRightArrow = R.id.ivLegRightArrow;
    public static final int ivRouteLegIcon = R.id.ivRouteLegIcon;
    public static final int ivRouteLegIndicatorArrow = R.id.ivRouteLegIndicatorArrow;
    public static final int llBottomContainer = R.id.llBottomContainer;
    public static final int llBottomDivider = R.id.llBottomDivider;
    public static final int llContainer = R.id.llContainer;
    public static final int llErrorPage = R.id.llErrorPage;
    public static final int llEtaAndDuration = R.id.llEtaAndDuration;
    public static final int llHeader = R.id.llHeader;
    public static final int llLegDetails = R.id.llLegDetails;
    public static final int llLineAndDestination = R.id.llLineAndDestination;
    public static final int llManualSelectionItemRoot = R.id.llManualSelectionItemRoot;
    /**
     * llNotesContent and llNotesSkeleton come as a Content and Skeleton pair with the same middle
     * part, as do llTravelReasonContent and llTravelReasonSkeleton below, so a change to one
     * member of a pair usually belongs with the other.
     */
    public static final int llNotesContent = R.id.llNotesContent;
    public static final int llNotesSkeleton = R.id.llNotesSkeleton;
    public static final int llRouteLeg = R.id.llRouteLeg;
    public static final int llTravelReasonContent = R.id.llTravelReasonContent;
    public static final int llTravelReasonSkeleton = R.id.llTravelReasonSkeleton;
    public static final int loadingAnimation = R.id.loadingAnimation;
    public static final int multiLegTopBarGroup = R.id.multiLegTopBarGroup;
    public static final int multilegVerticalLineIcon = R.id.multilegVerticalLineIcon;
    public static final int multilegVerticalLineView = R.id.multilegVerticalLineView;
    public static final int passengerElementsContainer = R.id.passengerElementsContainer;
    public static final int passengersLayout = R.id.passengersLayout;
    public static final int progressBar = R.id.progressBar;
    public static final int proposalProgress = R.id.proposalProgress;
    /**
     * Names such as recyclerView, footer, tvTitle and tvText name no screen, and R.id holds a
     * single field per name. One constant here therefore stands for that id in every layout that
     * uses it.
     */
    public static final int recyclerView = R.id.recyclerView;
    public static final int rlBtnAction = R.id.rlBtnAction;
    public static final int rlMultiRouteLegBadge = R.id.rlMultiRouteLegBadge;
    public static final int rlNotesTitle = R.id.rlNotesTitle;
    public static final int rlProgressLayout = R.id.rlProgressLayout;
    public static final int rlRoot = R.id.rlRoot;
    public static final int rlTravelReasonTitle = R.id.rlTravelReasonTitle;
    public static final int rvRecurringRideDays = R.id.rvRecurringRideDays;
    public static final int secondPriceContainer = R.id.secondPriceContainer;
    public static final int svDetailsMain = R.id.svDetailsMain;
    public static final int svMain = R.id.svMain;
    public static final int svPassengersMain = R.id.svPassengersMain;
    public static final int thirdPriceContainer = R.id.thirdPriceContainer;
    public static final int topBarContainer = R.id.topBarContainer;
    public static final int totalPriceContainer = R.id.totalPriceContainer;
    public static final int travelReasonsWheelPicker = R.id.travelReasonsWheelPicker;
    public static final int tvArrivalEtaTime = R.id.tvArrivalEtaTime;
    public static final int tvDay = R.id.tvDay;
    public static final int tvDisclaimer = R.id.tvDisclaimer;
    public static final int tvEtaTitle = R.id.tvEtaTitle;
    public static final int tvHeaderSubtitle = R.id.tvHeaderSubtitle;
    public static final int tvHeaderTitle = R.id.tvHeaderTitle;
    public static final int tvInstructions = R.id.tvInstructions;
    public static final int tvInterModalTopTitle = R.id.tvInterModalTopTitle;
    public static final int tvLabel = R.id.tvLabel;
    public static final int tvLegSecInstructions = R.id.tvLegSecInstructions;
    public static final int tvNotesDropoffAddress = R.id.tvNotesDropoffAddress;
    public static final int tvNotesPickupAddress = R.id.tvNotesPickupAddress;
    public static final int tvNotesTitle = R.id.tvNotesTitle;
    public static final int tvRequestedTitle = R.id.tvRequestedTitle;
    public static final int tvRetry = R.id.tvRetry;
    public static final int tvRouteLegDropoffTime = R.id.tvRouteLegDropoffTime;
    public static final int tvRouteLegDropoffTimeTitle = R.id.tvRouteLegDropoffTimeTitle;
    /**
     * The tvRouteLeg ids form one sorted block. tvRouteWalkingLegId follows that block only
     * because of the sort order; it does not share the tvRouteLeg prefix.
     */
    public static final int tvRouteLegId = R.id.tvRouteLegId;
    public static final int tvRouteLegLineBoundDestination = R.id.tvRouteLegLineBoundDestination;
    public static final int tvRouteLegLineImage = R.id.tvRouteLegLineImage;
    public static final int tvRouteLegLineTitle = R.id.tvRouteLegLineTitle;
    public static final int tvRouteLegPickupTime = R.id.tvRouteLegPickupTime;
    public static final int tvRouteLegPickupTimeTitle = R.id.tvRouteLegPickupTimeTitle;
    public static final int tvRouteLegPrice = R.id.tvRouteLegPrice;
    public static final int tvRouteLegTitle = R.id.tvRouteLegTitle;
    public static final int tvRouteWalkingLegId = R.id.tvRouteWalkingLegId;
    public static final int tvScheduledTime = R.id.tvScheduledTime;
    public static final int tvScheduledTitle = R.id.tvScheduledTitle;
    public static final int tvSubtitle = R.id.tvSubtitle;
    public static final int tvText = R.id.tvText;
    public static final int tvTitle = R.id.tvTitle;
    public static final int tvTracker = R.id.tvTracker;
    public static final int tvTravelReasonSubtitle = R.id.tvTravelReasonSubtitle;
    public static final int tvTravelReasonTitle = R.id.tvTravelReasonTitle;

    /**
     * Private and empty, so the class has no instances. Because the class is final and every
     * member is static, the constants are reached only as ViewIds fields.
     */
    private ViewIds() {
    }
}
