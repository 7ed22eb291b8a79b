/*
 * Declares one no-argument callback, onCommitSucceed, for implementers to receive.
 */
package cn.ke51.ride.helper.view.fragment.checkindentorder;

public interface OnCommitSucceedListener {

	public void onCommitSucceed();
}
