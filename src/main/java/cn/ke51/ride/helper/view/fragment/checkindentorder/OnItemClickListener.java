/*
 * Callback receiving the Product of a tapped row, as IndentOrderFragment forwards it.
 */
package cn.ke51.ride.helper.view.fragment.checkindentorder;

import cn.ke51.ride.helper.bean.core.Product;

public interface OnItemClickListener {
	public void onClick(Product data);
}
