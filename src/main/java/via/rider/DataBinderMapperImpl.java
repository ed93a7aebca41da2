/*
 * Maps Android layout resource ids and root-view tags to the ViewDataBinding classes that bind
 * them, for the AndroidX data binding library. A static table turns each R.layout id into a small
 * local code from 1 to 23. getDataBinder switches on that code, checks that the root view's tag
 * names the same layout with the suffix "_0", and builds the matching binding; it returns null for
 * a layout it doesn't know. getLayoutId does the reverse, from tag string to R.layout id, and
 * convertBrIdToString turns a numeric binding-variable id into its name. collectDependencies
 * supplies two further mappers from other modules. Every lookup reads static tables filled in
 * static initializers, so instances hold no state of their own.
 */
package via.rider;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import hall.georgia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import via.rider.databinding.AddRemovePassengersBinding;
import via.rider.databinding.AddressBottomBinding2;
import via.rider.databinding.AddressBubbleBindingImpl;
import via.rider.databinding.ButtonBindingImpl;
import via.rider.databinding.ChangeLocationBinding;
import via.rider.databinding.FragmentProposalBindingImpl;
import via.rider.databinding.ItemAttentionBindingImpl;
import via.rider.databinding.ItemStopBindingImpl;
import via.rider.databinding.LayoutSuggestionsItemNewBinding;
import via.rider.databinding.MapScreenBindingImpl;
import via.rider.databinding.ManualSelectionLayoutBinding;
import via.rider.databinding.PickupBubbleBindingImpl;
import via.rider.databinding.PlusOneTypesBinding;
import via.rider.databinding.ProposalBindingImpl;
import via.rider.databinding.ProposalPanelBindingImpl;
import via.rider.databinding.ProposalPrescheduleBindingImpl;
import via.rider.databinding.ProposalsBindingImpl;
import via.rider.databinding.ProposalsPrescheduleBindingImpl;
import via.rider.databinding.SingleImageBindingImpl;
import via.rider.databinding.SwitchCardBindingImpl;
import via.rider.databinding.ToolbarBindingImpl;
import via.rider.databinding.TrackingHeaderBindingImpl;
import via.rider.databinding.TripSupportBindingImpl;

/**
 * Instances carry no fields, so any two instances give the same answers; every method reads only
 * the static tables below.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local codes start at 1 on purpose: SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder treats only codes greater than 0 as known layouts. Each code must be distinct,
   * since the switch statements branch on it.
   */
  private static final int LAYOUT_ACTIVITYMAPNEW = 1;

  private static final int LAYOUT_ADDREMOVEPASSENGERSLAYOUT = 2;

  private static final int LAYOUT_ADDRESSBOTTOMLAYOUT = 3;

  private static final int LAYOUT_CHANGEPLUSONETYPESLAYOUT = 4;

  private static final int LAYOUT_EMAILNOTVERIFIEDCOMPONENTLAYOUT = 5;

  private static final int LAYOUT_EXPENSECODEMANDATORYVIEWNEW = 6;

  private static final int LAYOUT_LAYOUTFLOATINGPINVIEW = 7;

  private static final int LAYOUT_LAYOUTIDLEBOTTOMBUTTONSVIEW = 8;

  private static final int LAYOUT_LAYOUTIMMEDIATEPREBOOKINGSHADOWVIEW = 9;

  private static final int LAYOUT_LAYOUTMAPTOOLBAR = 10;

  private static final int LAYOUT_LAYOUTORIGINCONFIRMBUTTONVIEW = 11;

  private static final int LAYOUT_LAYOUTPROPOSAL = 12;

  private static final int LAYOUT_LAYOUTPROPOSALSBOTTOMSHEET = 13;

  private static final int LAYOUT_LAYOUTPROPOSALSPRESCHEDULINGVIEW = 14;

  private static final int LAYOUT_LAYOUTSUGGESTIONSITEMNEW = 15;

  private static final int LAYOUT_MANUALSELECTIONLAYOUT = 16;

  private static final int LAYOUT_PICKUPDROPOFFBOTTOMLAYOUT = 17;

  private static final int LAYOUT_PICKUPDROPOFFFLOATINGBUBBLELAYOUT = 18;

  private static final int LAYOUT_POISELECTIONLAYOUT = 19;

  private static final int LAYOUT_PROPOSALSHEADER = 20;

  private static final int LAYOUT_TICKETBUTTONNEWLAYOUT = 21;

  private static final int LAYOUT_TRIPSUPPORTBUTTONLAYOUT = 22;

  private static final int LAYOUT_TRIPSUPPORTBUTTONLAYOUTNEW = 23;

  /**
   * Keys are R.layout ids and values are the local codes above; the capacity of 23 matches the 23
   * entries. Adding a layout takes a new code, a put here, a case in getDataBinder and an entry in
   * InnerLayoutIdLookup, or one of the lookups will miss it.
   */
  private static final SparseIntArray layoutCodes = new SparseIntArray(23);

  static {
    // The order of puts doesn't matter. If two R.layout ids were equal, the later put would
    // replace the earlier one and the first layout would map to the wrong code.
    layoutCodes.put(R.layout.activity_map_new, LAYOUT_ACTIVITYMAPNEW);
    layoutCodes.put(R.layout.add_remove_passengers_layout, LAYOUT_ADDREMOVEPASSENGERSLAYOUT);
    layoutCodes.put(R.layout.address_bottom_layout, LAYOUT_ADDRESSBOTTOMLAYOUT);
    layoutCodes.put(R.layout.change_plus_one_types_layout, LAYOUT_CHANGEPLUSONETYPESLAYOUT);
    layoutCodes.put(R.layout.email_not_verified_component_layout, LAYOUT_EMAILNOTVERIFIEDCOMPONENTLAYOUT);
    layoutCodes.put(R.layout.expense_code_mandatory_view_new, LAYOUT_EXPENSECODEMANDATORYVIEWNEW);
    layoutCodes.put(R.layout.layout_floating_pin_view, LAYOUT_LAYOUTFLOATINGPINVIEW);
    layoutCodes.put(R.layout.layout_idle_bottom_buttons_view, LAYOUT_LAYOUTIDLEBOTTOMBUTTONSVIEW);
    layoutCodes.put(R.layout.layout_immediate_prebooking_shadow_view, LAYOUT_LAYOUTIMMEDIATEPREBOOKINGSHADOWVIEW);
    layoutCodes.put(R.layout.layout_map_toolbar, LAYOUT_LAYOUTMAPTOOLBAR);
    layoutCodes.put(R.layout.layout_origin_confirm_button_view, LAYOUT_LAYOUTORIGINCONFIRMBUTTONVIEW);
    layoutCodes.put(R.layout.layout_proposal, LAYOUT_LAYOUTPROPOSAL);
    layoutCodes.put(R.layout.layout_proposals_bottom_sheet, LAYOUT_LAYOUTPROPOSALSBOTTOMSHEET);
    layoutCodes.put(R.layout.layout_proposals_prescheduling_view, LAYOUT_LAYOUTPROPOSALSPRESCHEDULINGVIEW);
    layoutCodes.put(R.layout.layout_suggestions_item_new, LAYOUT_LAYOUTSUGGESTIONSITEMNEW);
    layoutCodes.put(R.layout.manual_selection_layout, LAYOUT_MANUALSELECTIONLAYOUT);
    layoutCodes.put(R.layout.pickup_dropoff_bottom_layout, LAYOUT_PICKUPDROPOFFBOTTOMLAYOUT);
    layoutCodes.put(R.layout.pickup_dropoff_floating_bubble_layout, LAYOUT_PICKUPDROPOFFFLOATINGBUBBLELAYOUT);
    layoutCodes.put(R.layout.poi_selection_layout, LAYOUT_POISELECTIONLAYOUT);
    layoutCodes.put(R.layout.proposals_header, LAYOUT_PROPOSALSHEADER);
    layoutCodes.put(R.layout.ticket_button_new_layout, LAYOUT_TICKETBUTTONNEWLAYOUT);
    layoutCodes.put(R.layout.trip_support_button_layout, LAYOUT_TRIPSUPPORTBUTTONLAYOUT);
    layoutCodes.put(R.layout.trip_support_button_layout_new, LAYOUT_TRIPSUPPORTBUTTONLAYOUTNEW);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 2 matches the two mappers added below. Returning them lets the library also
    // resolve layouts and binding ids that belong to those other modules, which this class's own
    // tables don't list.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.example.mvvm_statmachine.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id that has no entry. For example, 0 gives "_all" and 14
    // gives "viewModel", but 15 or -1 gives null.
    return BrIds.sKeys.get(localId);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unregistered layoutId yields 0 here, so the if below is skipped and the method returns
    // null without reading the view's tag.
    int localizedLayoutId = layoutCodes.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout must have a tag on its root view, because the tag is the only check that
      // the view really came from that layout. A null tag throws a RuntimeException instead of
      // returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the exact string "layout/<layout name>_0" and throws
      // IllegalArgumentException, quoting the received tag, for anything else. Trace:
      // R.layout.layout_map_toolbar gives code 10, tag "layout/layout_map_toolbar_0" matches, and
      // a ToolbarBindingImpl is returned.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMAPNEW: {
          // equals is called on the string literal, so a tag that is not a String, such as an
          // Integer, simply fails the match instead of throwing a ClassCastException.
          if ("layout/activity_map_new_0".equals(tag)) {
            return new MapScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_map_new is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDREMOVEPASSENGERSLAYOUT: {
          if ("layout/add_remove_passengers_layout_0".equals(tag)) {
            return new AddRemovePassengersBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for add_remove_passengers_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDRESSBOTTOMLAYOUT: {
          if ("layout/address_bottom_layout_0".equals(tag)) {
            // This binding's constructor takes a View array, so the single root view is wrapped in
            // a one-element array. The same eight layouts built this way are also the only ones
            // handled by the array overload of getDataBinder below.
            return new AddressBottomBinding2(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for address_bottom_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_CHANGEPLUSONETYPESLAYOUT: {
          if ("layout/change_plus_one_types_layout_0".equals(tag)) {
            return new PlusOneTypesBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for change_plus_one_types_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_EMAILNOTVERIFIEDCOMPONENTLAYOUT: {
          if ("layout/email_not_verified_component_layout_0".equals(tag)) {
            return new ItemAttentionBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for email_not_verified_component_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_EXPENSECODEMANDATORYVIEWNEW: {
          if ("layout/expense_code_mandatory_view_new_0".equals(tag)) {
            return new FragmentProposalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for expense_code_mandatory_view_new is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTFLOATINGPINVIEW: {
          if ("layout/layout_floating_pin_view_0".equals(tag)) {
            return new PickupBubbleBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for layout_floating_pin_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTIDLEBOTTOMBUTTONSVIEW: {
          if ("layout/layout_idle_bottom_buttons_view_0".equals(tag)) {
            return new ProposalPanelBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for layout_idle_bottom_buttons_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTIMMEDIATEPREBOOKINGSHADOWVIEW: {
          if ("layout/layout_immediate_prebooking_shadow_view_0".equals(tag)) {
            return new ProposalBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for layout_immediate_prebooking_shadow_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTMAPTOOLBAR: {
          if ("layout/layout_map_toolbar_0".equals(tag)) {
            return new ToolbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_map_toolbar is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTORIGINCONFIRMBUTTONVIEW: {
          if ("layout/layout_origin_confirm_button_view_0".equals(tag)) {
            return new ButtonBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for layout_origin_confirm_button_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTPROPOSAL: {
          if ("layout/layout_proposal_0".equals(tag)) {
            return new ProposalsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_proposal is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTPROPOSALSBOTTOMSHEET: {
          if ("layout/layout_proposals_bottom_sheet_0".equals(tag)) {
            return new ProposalsPrescheduleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_proposals_bottom_sheet is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTPROPOSALSPRESCHEDULINGVIEW: {
          if ("layout/layout_proposals_prescheduling_view_0".equals(tag)) {
            return new ProposalPrescheduleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_proposals_prescheduling_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSUGGESTIONSITEMNEW: {
          if ("layout/layout_suggestions_item_new_0".equals(tag)) {
            return new LayoutSuggestionsItemNewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_suggestions_item_new is invalid. Received: " + tag);
        }
        case  LAYOUT_MANUALSELECTIONLAYOUT: {
          if ("layout/manual_selection_layout_0".equals(tag)) {
            return new ManualSelectionLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for manual_selection_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_PICKUPDROPOFFBOTTOMLAYOUT: {
          if ("layout/pickup_dropoff_bottom_layout_0".equals(tag)) {
            return new ChangeLocationBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for pickup_dropoff_bottom_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_PICKUPDROPOFFFLOATINGBUBBLELAYOUT: {
          if ("layout/pickup_dropoff_floating_bubble_layout_0".equals(tag)) {
            return new AddressBubbleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pickup_dropoff_floating_bubble_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_POISELECTIONLAYOUT: {
          if ("layout/poi_selection_layout_0".equals(tag)) {
            return new ItemStopBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for poi_selection_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_PROPOSALSHEADER: {
          if ("layout/proposals_header_0".equals(tag)) {
            return new TrackingHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for proposals_header is invalid. Received: " + tag);
        }
        case  LAYOUT_TICKETBUTTONNEWLAYOUT: {
          if ("layout/ticket_button_new_layout_0".equals(tag)) {
            return new SwitchCardBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for ticket_button_new_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_TRIPSUPPORTBUTTONLAYOUT: {
          if ("layout/trip_support_button_layout_0".equals(tag)) {
            return new TripSupportBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for trip_support_button_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_TRIPSUPPORTBUTTONLAYOUTNEW: {
          if ("layout/trip_support_button_layout_new_0".equals(tag)) {
            return new SingleImageBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for trip_support_button_layout_new is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for a layoutId missing from layoutCodes, because every code from 1 to 23 has a
    // case that either returns a binding or throws.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same answer as an unknown tag, so callers can read 0 as "no
    // layout" in both cases.
    if (tag == null) {
      return 0;
    }
    // The keys in this map are exactly the tag strings that getDataBinder accepts. A valid tag
    // therefore gives back the layout id whose case accepts that same tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check guards the auto-unboxing of Integer to int. A missing key such as
    // "layout/unknown_0" would otherwise throw a NullPointerException instead of returning 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array returns null before views[0] is read, which would otherwise throw an
    // exception.
    if(views == null || views.length == 0) {
      return null;
    }
    // The same table as the single-view overload is used, so unknown layout ids again give 0 and
    // lead to the null return.
    int localizedLayoutId = layoutCodes.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. The other views in the array are passed unexamined
      // to the binding constructor along with the first.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Only the eight layouts whose bindings take a View array have cases here. A known layout
      // outside that set, for example layout_map_toolbar with code 10, passes the null-tag check,
      // matches no case and falls through to return null.
      switch(localizedLayoutId) {
        case  LAYOUT_ADDRESSBOTTOMLAYOUT: {
          if ("layout/address_bottom_layout_0".equals(tag)) {
            return new AddressBottomBinding2(component, views);
          }
          throw new IllegalArgumentException("The tag for address_bottom_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_EMAILNOTVERIFIEDCOMPONENTLAYOUT: {
          if ("layout/email_not_verified_component_layout_0".equals(tag)) {
            return new ItemAttentionBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for email_not_verified_component_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTORIGINCONFIRMBUTTONVIEW: {
          if ("layout/layout_origin_confirm_button_view_0".equals(tag)) {
            return new ButtonBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for layout_origin_confirm_button_view is invalid. Received: " + tag);
        }
        case  LAYOUT_TICKETBUTTONNEWLAYOUT: {
          if ("layout/ticket_button_new_layout_0".equals(tag)) {
            return new SwitchCardBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for ticket_button_new_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_TRIPSUPPORTBUTTONLAYOUTNEW: {
          if ("layout/trip_support_button_layout_new_0".equals(tag)) {
            return new SingleImageBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for trip_support_button_layout_new is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTFLOATINGPINVIEW: {
          if ("layout/layout_floating_pin_view_0".equals(tag)) {
            return new PickupBubbleBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for layout_floating_pin_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTIDLEBOTTOMBUTTONSVIEW: {
          if ("layout/layout_idle_bottom_buttons_view_0".equals(tag)) {
            return new ProposalPanelBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for layout_idle_bottom_buttons_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTIMMEDIATEPREBOOKINGSHADOWVIEW: {
          if ("layout/layout_immediate_prebooking_shadow_view_0".equals(tag)) {
            return new ProposalBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for layout_immediate_prebooking_shadow_view is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * The map lives in a nested holder class, so it is filled only when getLayoutId first reads it
   * with a non-null tag. Calls with a null tag never trigger the initializer.
   */
  private static class InnerLayoutIdLookup {
    /**
     * The capacity of 23 matches one entry per layout in layoutCodes. A tag added here without a
     * matching case in getDataBinder would resolve to a layout id that getDataBinder then rejects
     * with null.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(23);

    static {
      sKeys.put("layout/activity_map_new_0", R.layout.activity_map_new);
      sKeys.put("layout/add_remove_passengers_layout_0", R.layout.add_remove_passengers_layout);
      sKeys.put("layout/address_bottom_layout_0", R.layout.address_bottom_layout);
      sKeys.put("layout/change_plus_one_types_layout_0", R.layout.change_plus_one_types_layout);
      sKeys.put("layout/email_not_verified_component_layout_0", R.layout.email_not_verified_component_layout);
      sKeys.put("layout/expense_code_mandatory_view_new_0", R.layout.expense_code_mandatory_view_new);
      sKeys.put("layout/layout_floating_pin_view_0", R.layout.layout_floating_pin_view);
      sKeys.put("layout/layout_idle_bottom_buttons_view_0", R.layout.layout_idle_bottom_buttons_view);
      sKeys.put("layout/layout_immediate_prebooking_shadow_view_0", R.layout.layout_immediate_prebooking_shadow_view);
      sKeys.put("layout/layout_map_toolbar_0", R.layout.layout_map_toolbar);
      sKeys.put("layout/layout_origin_confirm_button_view_0", R.layout.layout_origin_confirm_button_view);
      sKeys.put("layout/layout_proposal_0", R.layout.layout_proposal);
      sKeys.put("layout/layout_proposals_bottom_sheet_0", R.layout.layout_proposals_bottom_sheet);
      sKeys.put("layout/layout_proposals_prescheduling_view_0", R.layout.layout_proposals_prescheduling_view);
      sKeys.put("layout/layout_suggestions_item_new_0", R.layout.layout_suggestions_item_new);
      sKeys.put("layout/manual_selection_layout_0", R.layout.manual_selection_layout);
      sKeys.put("layout/pickup_dropoff_bottom_layout_0", R.layout.pickup_dropoff_bottom_layout);
      sKeys.put("layout/pickup_dropoff_floating_bubble_layout_0", R.layout.pickup_dropoff_floating_bubble_layout);
      sKeys.put("layout/poi_selection_layout_0", R.layout.poi_selection_layout);
      sKeys.put("layout/proposals_header_0", R.layout.proposals_header);
      sKeys.put("layout/ticket_button_new_layout_0", R.layout.ticket_button_new_layout);
      sKeys.put("layout/trip_support_button_layout_0", R.layout.trip_support_button_layout);
      sKeys.put("layout/trip_support_button_layout_new_0", R.layout.trip_support_button_layout_new);
    }
  }
  /**
   * Binding-variable ids run contiguously from 0 to 14, and convertBrIdToString reads this table
   * and nothing else. A SparseArray avoids boxing the int keys.
   */
  private static class BrIds {
    /**
     * The capacity of 15 matches the fifteen ids put below; a larger id simply has no entry.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(15);

    static {
      // Id 0 is the data binding library's id for all properties of a bound object, so it appears
      // here beside the named variables.
      sKeys.put(0, "_all");
      sKeys.put(1, "addressesViewModel");
      sKeys.put(2, "bookingMarkersViewModel");
      sKeys.put(3, "floatingPinViewModel");
      sKeys.put(4, "globalViewModel");
      sKeys.put(5, "idleBottomButtonsViewModel");
      sKeys.put(6, "idleViewModel");
      sKeys.put(7, "infoViewsViewModel");
      sKeys.put(8, "mapActivityViewModel");
      sKeys.put(9, "optionalApiError");
      sKeys.put(10, "prescheduleViewModel");
      sKeys.put(11, "proposalViewModel");
      sKeys.put(12, "searchingForDriverViewModel");
      sKeys.put(13, "toolbarViewModel");
      sKeys.put(14, "viewModel");
    }
  }
}
