package via.rider.frontend.entity.ride;

import java.io.Serializable;

public class ExpenseCodeDetails implements Serializable {
}
// SKELETON
