/*
 * Empty subclass that adds no members, so it behaves exactly like BaseServiceFragment.
 */
package com.solnonix.qzsport.fragments;

public class BaseTabFragment extends BaseServiceFragment {
}
