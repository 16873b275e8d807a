package com.ixbetix.fragments;

/**
 * A simple placeholder fragment which does nothing
 */
public class BlankFragment extends BaseFragment {}
