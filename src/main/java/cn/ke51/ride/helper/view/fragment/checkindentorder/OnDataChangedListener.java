/*
 * Callback carrying a map from product id to quantity; IndentOrderFragment redraws its totals from
 * it.
 */
package cn.ke51.ride.helper.view.fragment.checkindentorder;

import java.util.HashMap;

public interface OnDataChangedListener {
	public void onDataChanged(HashMap<String, Float> mapProNum);
}
