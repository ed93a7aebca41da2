package via.rider.components.pubtrans;

/**
 * View states of the public transport line selection modal that update the visibility of its member
 * views.
 */
public enum PublicTransportLineSelectionViewState {

  Loading,
  Empty,
  Error,
  Timetable;

}
