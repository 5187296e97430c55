package app.fragments;

public abstract class BaseFragment2 extends pi.TabPageFragment {
}
