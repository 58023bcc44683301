/*
 * Declares a fragment that adds nothing to BaseFragment and inherits all its behaviour.
 */
package com.belrero.gzgst.fragment;

import com.belrero.fragments.BaseFragment;

public class ServiceAreaGasFragment extends BaseFragment {

}
