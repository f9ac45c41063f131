// Stand-in for Cicerone's SupportAppNavigator (ru.terrakok.cicerone 5.x, which the registry does
// not serve): carries out commands as fragment transactions in one container of the activity.
// Each screen opened forward is a back stack entry named by its screen key; the root screen is
// not on the back stack.
package ru.terrakok.cicerone.android.support;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import ru.terrakok.cicerone.Navigator;
import ru.terrakok.cicerone.Screen;
import ru.terrakok.cicerone.commands.Back;
import ru.terrakok.cicerone.commands.BackTo;
import ru.terrakok.cicerone.commands.Command;
import ru.terrakok.cicerone.commands.Forward;
import ru.terrakok.cicerone.commands.Replace;

public class SupportAppNavigator implements Navigator {
    private final FragmentActivity activity;
    private final FragmentManager fragmentManager;
    private final int containerId;
    /**
     * Names of the back stack entries, oldest first. Transactions run later than they are
     * committed, so the commands of one batch read this copy rather than the fragment manager.
     */
    private final List<String> stack = new ArrayList<>();

    public SupportAppNavigator(FragmentActivity activity, int containerId) {
        this.activity = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
        this.containerId = containerId;
    }

    @Override
    public void applyCommands(Command[] commands) {
        fragmentManager.executePendingTransactions();
        stack.clear();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            stack.add(fragmentManager.getBackStackEntryAt(i).getName());
        }
        for (Command command : commands) {
            applyCommand(command);
        }
    }

    private void applyCommand(Command command) {
        if (command instanceof Forward) {
            forward(((Forward) command).getScreen());
        } else if (command instanceof Replace) {
            replace(((Replace) command).getScreen());
        } else if (command instanceof BackTo) {
            backTo(((BackTo) command).getScreen());
        } else if (command instanceof Back) {
            back();
        }
    }

    private void forward(Screen screen) {
        String key = screen.getScreenKey();
        fragmentManager.beginTransaction()
                .replace(containerId, createFragment(screen))
                .addToBackStack(key)
                .commit();
        stack.add(key);
    }

    private void replace(Screen screen) {
        String key = screen.getScreenKey();
        if (stack.isEmpty()) {
            // The root screen is swapped without a back stack entry.
            fragmentManager.beginTransaction()
                    .replace(containerId, createFragment(screen))
                    .commit();
        } else {
            fragmentManager.popBackStack();
            stack.remove(stack.size() - 1);
            fragmentManager.beginTransaction()
                    .replace(containerId, createFragment(screen))
                    .addToBackStack(key)
                    .commit();
            stack.add(key);
        }
    }

    private void backTo(Screen screen) {
        if (screen == null) {
            backToRoot();
            return;
        }
        String key = screen.getScreenKey();
        int index = stack.lastIndexOf(key);
        if (index == -1) {
            // A screen that is not on the back stack (the root, or one never opened) leads back
            // to the root.
            backToRoot();
            return;
        }
        while (stack.size() > index + 1) {
            stack.remove(stack.size() - 1);
        }
        fragmentManager.popBackStack(key, 0);
    }

    private void backToRoot() {
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        stack.clear();
    }

    private void back() {
        if (stack.isEmpty()) {
            activity.finish();
        } else {
            fragmentManager.popBackStack();
            stack.remove(stack.size() - 1);
        }
    }

    private Fragment createFragment(Screen screen) {
        Fragment fragment = screen instanceof SupportAppScreen ? ((SupportAppScreen) screen).getFragment() : null;
        if (fragment == null) {
            throw new IllegalStateException("No fragment for screen " + screen.getScreenKey());
        }
        return fragment;
    }
}
