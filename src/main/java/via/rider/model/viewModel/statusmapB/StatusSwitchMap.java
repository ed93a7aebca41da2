/*
 * Maps each Status to a case number by ordinal: LOADING to 1, ERROR to 2 and SUCCESS to 3, with
 * any other value left at 0. Both arrays are filled from the same three constants, so they always
 * agree.
 */
package via.rider.model.viewModel.statusmapB;

import via.rider.infra.frontend.repository.core.Status;

public final class StatusSwitchMap {
	public static final int[] $SwitchMap$via$rider$infra$frontend$repository$core$Status = new int[Status.values().length];
	public static final int[] $SwitchMap$via$rider$infra$frontend$repository$core$Status$;

	static {
		Status status = Status.LOADING;
		$SwitchMap$via$rider$infra$frontend$repository$core$Status[status.ordinal()] = 1;
		Status status1 = Status.ERROR;
		$SwitchMap$via$rider$infra$frontend$repository$core$Status[status1.ordinal()] = 2;
		Status status2 = Status.SUCCESS;
		$SwitchMap$via$rider$infra$frontend$repository$core$Status[status2.ordinal()] = 3;
		// Second table, built after the first from the same Status constants.
		$SwitchMap$via$rider$infra$frontend$repository$core$Status$ = new int[Status.values().length];
		$SwitchMap$via$rider$infra$frontend$repository$core$Status$[status.ordinal()] = 1;
		$SwitchMap$via$rider$infra$frontend$repository$core$Status$[status1.ordinal()] = 2;
		$SwitchMap$via$rider$infra$frontend$repository$core$Status$[status2.ordinal()] = 3;
	}
}
