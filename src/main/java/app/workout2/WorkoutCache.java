/*
 * Serves the exercise, category and group catalogue filtered by the mode that
 * AppSettings.getWeekStartDay returns, and turns it into EntryItem and CategoryItem lists. Three
 * static maps, each keyed by that mode, are filled lazily on first use and then reused: workoutMap
 * by exercise id, filteredCache by category type, and valueCache holding a long value per exercise
 * id. An element whose own mode is 2 matches every mode, and when isPremium is true, exercises
 * flagged isHiddenForPremium are dropped. The per-exercise values are persisted as JSON in
 * settings, grown by applyScaling when refreshCache sees a later day key, and read back through
 * getValueText when buildPlanItems formats its rows. Category and tier orders are shuffled once,
 * stored in settings and reused on later calls.
 */
package app.workout2;

import app.base.StringDecoder;
import app.config2.DateUtil;
import app.util.AppSettings;
import app.util.FeatureFlags;
import app.util.Shuffler;
import app.util.StepMetrics;

import app.workout.WorkoutManager;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.zaldadex.workout.data.model.RecentWorkout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * All members are static, and nothing in this class clears the caches below, so a cached entry
 * keeps whatever premium state held when it was built.
 */
public class WorkoutCache {
    /**
     * Shared Gson instance that writes and reads the id-to-value maps persisted by
     * buildDefaultValues, loadValueCache and applyScaling.
     */
    private static Gson gson = new Gson();
    /**
     * Maps mode to exercise id to Exercise. getWorkoutsById fills it one mode at a time, and
     * filterKnownWorkouts and hasRecentWorkout read it.
     */
    private static HashMap<Integer, HashMap<Long, Exercise>> workoutMap;
    /**
     * Tag used for every Log call below; each of those calls runs only when
     * AppSettings.isTrackingEnabled() is true.
     */
    private static final String logTag = StringDecoder.decode("", "");

    /**
     * True only for the ids of SPECIAL_ONE and SPECIAL_TWO; the context argument is not read.
     */
    public static boolean isSpecialId(Context context, int id) {
        if (id == Exercise.SPECIAL_ONE.getId() || id == Exercise.SPECIAL_TWO.getId()) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isPremium(Context context) {
        // Only an int of exactly 1 from the settings lookup counts as premium; any other value,
        // including the -1 passed as the fallback argument, means not premium. Callers inside
        // loops call this once per exercise, so each check goes back to AppSettings.
        return 1 == AppSettings.syncInt(context, StringDecoder.decode("", ""), null, -1);
    }

    /**
     * Compares only the lengths of the two strings, never their contents, so "abc" and "xyz" give
     * true. Returns false when either string is null or empty, since TextUtils.isEmpty covers both
     * cases.
     */
    public static boolean sameLength(String currentWorkouts, String availableWorkouts) {
        if (AppSettings.isTrackingEnabled()) {
            Log.e(logTag, StringDecoder.decode("", "") + currentWorkouts + StringDecoder.decode("", "") + availableWorkouts);
        }
        boolean same = false;
        if( !TextUtils.isEmpty(currentWorkouts)
                && !TextUtils.isEmpty(availableWorkouts) ) {
            same = currentWorkouts.length() == availableWorkouts.length();
        }
        return same;
    }

    // remove category that has no workout in it
    private static List<Category> filterAvailable(Context context, List<Category> categories, int mode) {
        // Reads from getFilteredCache, which builds its entry for the mode from
        // AppSettings.getWeekStartDay rather than for the mode argument. When no entry exists for
        // the argument, the input list itself is returned, unfiltered. Otherwise a new list keeps,
        // in input order, the categories that have at least one exercise cached under their type.
        List<Category> results = new ArrayList<>();
        HashMap<Integer, HashMap<Integer, List<Exercise>>> filterMap = getFilteredCache(context);
        if(null != filterMap) {
            HashMap<Integer, List<Exercise>> levelToExercises = filterMap.get(mode);
            if(null != levelToExercises) {
                for (Category category : categories) {
                    List<Exercise> exercises = levelToExercises.get(category.getType());
                    if (null != exercises && exercises.size() > 0) {
                        results.add(category);
                    }
                }
                return results;
            }
        }

        return categories;
    }

    /**
     * Return the common values
     */
    public static String[] intersect(String a, String b) {
        // Splits both strings on the same decoded separator and keeps, in b's order, each item of
        // b that also appears in a. Duplicates in b are kept each time, but result has only as
        // many slots as a has items, so extra matches are dropped. Example: a splitting to [x, y]
        // and b to [y, z, y, y] fills result with y, y and ignores the third y.
        String[] items_a = a.split(StringDecoder.decode("", ""));
        String[] items_b = b.split(StringDecoder.decode("", ""));
        String[] result = new String[items_a.length];
        int index = 0;

        for(int i = 0;i<items_b.length; i++) {
            String item = items_b[i];
            // Arrays.asList wraps items_a for contains, which is a linear scan for each item of b.
            // The index check stops writes past the end of result.
            if( Arrays.asList(items_a).contains(item) && index < result.length) {
                result[index++] = item;
            }
        }

        // Trims the unused tail, so the returned array has exactly index elements, possibly none.
        return Arrays.copyOf(result, index);
    }



    // remove workoutsIds that do not exist
    public static List<RecentWorkout> filterKnownWorkouts(Context context, List<RecentWorkout> source) {
        // Keeps, in source order, only the recent workouts whose id is a key in getWorkoutsById
        // for the current mode. A null or empty source gives a new empty list.
        List<RecentWorkout> filterWorkouts = new ArrayList<>();
        if(null != source && source.size() > 0) {
            int mode = AppSettings.getWeekStartDay(context);
            HashMap<Long, Exercise> workoutMap = getWorkoutsById(context).get(mode);
            for (RecentWorkout workout : source) {
                long workoutId = workout.getWorkoutId();
                if (null != workoutMap && null != workoutMap.get(workoutId)) {
                    if (AppSettings.isTrackingEnabled()) {
                        Log.i(logTag, StringDecoder.decode("", "") + workoutId);
                    }
                    filterWorkouts.add(workout);
                }
            }
        }
        return filterWorkouts;
    }

    /**
     * Maps mode to category type to the exercises of that category. getFilteredCache builds it,
     * and filterAvailable and getWorkoutsInGroup read it. It is public, so code elsewhere can read
     * or replace it.
     */
    public static HashMap<Integer, HashMap<Integer, List<Exercise>>> filteredCache;
    /**
     * Creates the outer map on the first call, then builds the entry for the current mode only if
     * it is missing. For each Category type it asks Exercise.forCategory for candidates and keeps
     * those whose category equals the type, whose mode equals the current mode or is 2, and that
     * are not hidden for a premium user. Every Category type gets a key, possibly with an empty
     * list. The whole outer map is returned, so callers pick the mode themselves.
     */
    public static HashMap<Integer, HashMap<Integer, List<Exercise>>> getFilteredCache(Context context) {
        if(null == filteredCache) {
            filteredCache = new HashMap<>();
        }
        int mode = AppSettings.getWeekStartDay(context);
        if(null == filteredCache.get(mode)) {
            HashMap<Integer, List<Exercise>> levelToExercises = new HashMap<>();
            for(Category category : Category.values()) {
                int type = category.getType();
                Exercise[] temp = Exercise.forCategory(context, mode, type);
                List<Exercise> exercises = new ArrayList<>();
                for(Exercise e : temp) {
                    // Example: with mode 0, an exercise of mode 2 passes the mode test and one of
                    // mode 1 fails. A passing exercise flagged isHiddenForPremium is still dropped
                    // when isPremium is true.
                    if (type == e.getCategory() && (mode == e.getMode() || 2==e.getMode()) && !(isPremium(context) && e.isHiddenForPremium())) {
                        exercises.add(e);
                    }
                }

                levelToExercises.put(type, exercises);
            }

            filteredCache.put(mode, levelToExercises);
            if (AppSettings.isTrackingEnabled()) {
                Log.i(logTag, StringDecoder.decode("", ""));
            }
        }

        if(AppSettings.isTrackingEnabled()) {
            Log.i(logTag, StringDecoder.decode("", "") + filteredCache.toString());
        }

        return filteredCache;
    }

    /**
     * Fills the current mode's id map once, from every Exercise value rather than a per-category
     * list, and returns the whole outer map. The premium rule here is looser than in
     * getFilteredCache: a hidden exercise is still kept when its premium mode equals the current
     * mode.
     */
    public static HashMap<Integer, HashMap<Long, Exercise>> getWorkoutsById(Context context) {
        if(null == workoutMap) {
            workoutMap = new HashMap<>();
            if(AppSettings.isTrackingEnabled()) {
                Log.i(logTag, StringDecoder.decode("", ""));
            }
        }

        int mode = AppSettings.getWeekStartDay(context);
        if(null == workoutMap.get(mode)) {
            HashMap<Long, Exercise> map = new HashMap<>();
            for (Exercise e : Exercise.values()) {
                if( (mode == e.getMode() || 2==e.getMode())
                        && !(isPremium(context) && e.isHiddenForPremium() && mode != e.getPremiumMode())) {
                    long key = e.getId();
                    map.put(key, e);
                }
            }

            workoutMap.put(mode, map);
            if(AppSettings.isTrackingEnabled()) {
                Log.i(logTag, StringDecoder.decode("", ""));
            }
        }

        if(AppSettings.isTrackingEnabled()) {
            Log.i(logTag, StringDecoder.decode("", ""));
        }

        return workoutMap;
    }


    /**
     * Builds the category list for the current mode in a stored order. Categories from
     * getCategories, narrowed by filterAvailable for premium users, are picked by index from an
     * order string kept in settings under a mode-suffixed key. With addHeader, the HEADER entry is
     * placed first. The order is created only once per key, so its indexes refer to positions in
     * the category list as it was at that time.
     */
    public static List<EntryItem> getItems(Context context, boolean addHeader) {
        int mode = AppSettings.getWeekStartDay(context);
        List<Category> categories = getCategories(context, mode);

        if(isPremium(context)) {
            categories = filterAvailable(context, categories, mode);
        }
        int total = categories.size();

        // When there are no categories, an empty list is returned and no order is stored.
        if(total <= 0) return new ArrayList<>();

        String defaultValue = "";

        String groupsInfo = AppSettings.getOrSetString2(context, StringDecoder.decode("", "") + mode, null, defaultValue);

        // On first use of this key, the code starts from the identity order 0..total-1, shuffles
        // it unless feature 69 is on, and stores its Arrays.toString form. Example with three
        // categories: [0, 1, 2] may become [2, 0, 1], stored as the text "[2, 0, 1]".
        if(TextUtils.isEmpty(groupsInfo)) {
            Integer[] v = new Integer[total];
            for(int i = 0;i<total;i++)
                v[i] = i;

            if(AppSettings.isTrackingEnabled()) {
                Log.i(logTag, StringDecoder.decode("", "")+ Arrays.toString(v));
            }
            if(!FeatureFlags.isFeature69(context)) {
                //no shuffle for feature 69
                Shuffler.shuffle(v);
                if(AppSettings.isTrackingEnabled()) {
                    Log.i(logTag, StringDecoder.decode("", "")+ Arrays.toString(v));
                }
            }
            // The return value of this call replaces groupsInfo, so the parsing below uses what
            // getOrSetString2 hands back after the write.
            groupsInfo = AppSettings.getOrSetString2(context, StringDecoder.decode("", "") + mode, Arrays.toString(v), defaultValue);
        }

        if(AppSettings.isTrackingEnabled()) {
            Log.i(logTag, StringDecoder.decode("", "")+ groupsInfo);
        }
        // Removes spaces and two decoded substrings, then splits on a decoded separator. Each
        // piece goes to Integer.parseInt, which throws NumberFormatException on anything that is
        // not an integer, including an empty piece.
        groupsInfo = groupsInfo.replace(" ","").replace(StringDecoder.decode("", ""), defaultValue).replace(StringDecoder.decode("", ""), defaultValue);
        String[] values = groupsInfo.split(StringDecoder.decode("", ""));
        List<EntryItem> items = new ArrayList<>(total);

        if(values.length > 0) {
            for (String str : values) {
                int idx = Integer.parseInt(str);

                // Indexes outside 0..total-1 are skipped, so a stored order longer than the
                // current category list loses its extra entries, and categories added after the
                // order was stored never appear. Example: stored indexes 0, 3, 1 with total 3
                // yield categories 0 and 1.
                if( idx >= 0 && idx < total) {
                    String name = categories.get(idx).getName(context);
                    int category = categories.get(idx).getType();
                    String desc = categories.get(idx).getDescription(context);
                    EntryItem categoryItem = new EntryItem();
                    categoryItem.setName(name);
                    categoryItem.setCategory(category);
                    categoryItem.setDescription(desc);
                    categoryItem.setType(EntryItem.TYPE_CATEGORY);
                    items.add(categoryItem);
                }
            }

            // The header is added only when the split gave at least one piece, and it goes to
            // position 0, ahead of the category items.
            if(addHeader) {
                EntryItem headerItem = new EntryItem();
                headerItem.setType(EntryItem.TYPE_HEADER);
                headerItem.setName(Category.HEADER.getName(context));
                headerItem.setDescription(Category.HEADER.getDescription(context));
                headerItem.setCategory(Category.HEADER.getType());

                items.add(0, headerItem);
            }
        }

        return items;
    }

    /**
     * Keeps, in the order Category.forMode returns them, the categories whose own mode is 2 or
     * equals the mode argument.
     */
    public static List<Category> getCategories(Context context, int mode) {
        Category[] categories = Category.forMode(context, mode);
        List<Category> results = new ArrayList<>();
        for (Category category : categories) {
            int level = category.getMode();
            if (2 == level || level == mode) {
                results.add(category);
            }
        }

        if (AppSettings.isTrackingEnabled()) {
            Log.i(logTag, StringDecoder.decode("", "") + (results.size()));
        }


        return results;
    }

    /**
     * Linear scan over every Category value. If several share a type the last one wins, and null
     * comes back when none matches. The context argument is not read.
     */
    public static Category findCategory(Context context, int type) {
        Category result = null;
        Category[] categories = Category.values();

        for (Category category : categories) {
            if(type == category.getType())
                result = category;
        }

        return result;
    }

    /**
     * Returns the enum constant name, not the localized getName text. When the name contains the
     * decoded marker, the result starts one character after the marker's start, so for a
     * one-character marker it is the text after the marker. A null context or an unknown type
     * gives an empty string.
     */
    public static String getCategoryName(Context context, int category) {
        if(null == context) return "";

        Category cate = findCategory(context, category);
        if(null == cate) return "";

        String cateName = cate.name();
        if (!TextUtils.isEmpty(cateName) && cateName.contains(StringDecoder.decode("", ""))) {
            cateName = cateName.substring(cateName.indexOf(StringDecoder.decode("", "")) + 1, cateName.length());
        }

        return cateName;
    }

    /**
     * Scans all Exercise values regardless of mode or premium state, and returns the last one with
     * a matching id, or null.
     */
    public static Exercise findWorkoutById(long id) {
        Exercise type = null;
        Exercise[] values = Exercise.values();
        for (Exercise e : values) {
            if (e.getId() == id) {
                type = e;
            }
        }

        return type;
    }

    /**
     * Returns the list stored in filteredCache itself, not a copy, so a caller that changes it
     * changes the cache. A negative category gives a new empty list, and a category value with no
     * key in the cached map gives null.
     */
    public static List<Exercise> getWorkoutsInGroup(Context context, int category) {
        int mode = AppSettings.getWeekStartDay(context);
        List<Exercise> exercises = new ArrayList<>();
        if(category >= 0 && null != context) {
            return getFilteredCache(context).get(mode).get(category);
        }

        return exercises;
    }

    /**
     * Returns the exercises of the group that fit the current mode,
     * leaving out those hidden for premium users.
     */
    public static List<Exercise> getAvailableWorkouts(Context context, int category) {
        // Built fresh on every call, not cached. The category argument is matched against each
        // exercise's getGroupId, so callers such as getAvailableGroups pass a group id here. A
        // null context or a negative argument gives an empty list.
        int mode = AppSettings.getWeekStartDay(context);
        List<Exercise> results = new ArrayList<>();

        if(category >= 0 && null != context) {
            Exercise[] exercises = Exercise.forGroup(context, mode, category);
            for (Exercise e : exercises) {
                if (category == e.getGroupId()
                        && (2 == e.getMode() || e.getMode() == mode)
                        && !(isPremium(context) && e.isHiddenForPremium())
                        ) {
                    results.add(e);
                }
            }
        }

        return results;
    }

    /**
     * Same walk as getAvailableWorkouts, matching group id and mode, but without the premium
     * check, so exercises hidden for premium users are included.
     */
    public static List<Exercise> getWorkouts(Context context, int category) {
        int mode = AppSettings.getWeekStartDay(context);
        List<Exercise> results = new ArrayList<>();

        if(category >= 0 && null != context) {
            Exercise[] exercises = Exercise.forGroup(context, mode, category);
            for (Exercise e : exercises) {
                if (category == e.getGroupId()
                        && (2 == e.getMode() || e.getMode() == mode)
                        ) {
                    results.add(e);
                }
            }
        }

        return results;
    }

    /**
     * Builds the starting id-to-value map for mode 1 or mode 0 and serializes it with Gson; any
     * other mode yields an empty map, whose JSON is "{}". The same exercise can appear in both
     * modes with a different starting value.
     */
    private static String buildDefaultValues(int mode) {
        HashMap<Integer, Long> values = new HashMap<>();
        if( 1 == mode) {
            values.put(Exercise.BASIC_ONE.getId(), 1013603L);
            values.put(Exercise.BASIC_TWO.getId(), 703131L);
            values.put(Exercise.BASIC_THREE.getId(), 413153L);
            values.put(Exercise.SPECIAL_ONE.getId(), 3013603L);
            values.put(Exercise.SPECIAL_TWO.getId(), 973243L);
            values.put(Exercise.ADVANCED_ONE.getId(), 573671L);
            values.put(Exercise.MIXED_ONE.getId(), 773203L);
            values.put(Exercise.MIXED_TWO.getId(), 293103L);
            values.put(Exercise.MIXED_THREE.getId(), 333203L);
            values.put(Exercise.MIXED_FOUR.getId(), 513203L);
            values.put(Exercise.MIXED_FIVE.getId(), 728171L);
        } else if (0 == mode) {
            values.put(Exercise.LIGHT_ONE.getId(), 515121L);
            values.put(Exercise.LIGHT_TWO.getId(), 813203L);
            values.put(Exercise.LIGHT_THREE.getId(), 653711L);
            values.put(Exercise.MIXED_FIVE.getId(), 513203L);
            values.put(Exercise.LIGHT_FOUR.getId(), 213651L);
            values.put(Exercise.STEADY_ONE.getId(), 293103L);
            values.put(Exercise.BASIC_ONE.getId(), 333203L);
            values.put(Exercise.BASIC_TWO.getId(), 592103L);
            values.put(Exercise.STEADY_TWO.getId(), 773203L);
            values.put(Exercise.POWER_ONE.getId(), 1013603L);
            values.put(Exercise.POWER_TWO.getId(), 973243L);
            values.put(Exercise.POWER_THREE.getId(), 713203L);
            values.put(Exercise.POWER_FOUR.getId(), 213213L);
            values.put(Exercise.POWER_FIVE.getId(), 113533L);
            values.put(Exercise.MIXED_TWO.getId(), 129551L);
            values.put(Exercise.BASIC_THREE.getId(), 212511L);
        }

        return gson.toJson(values);
    }

    /**
     * Keeps groups of the given category whose mode is the current one or 2 and that still have at
     * least one exercise after the premium filter in getAvailableWorkouts. g.getId() is passed as
     * the category argument of getAvailableWorkouts, which compares it with each exercise's group
     * id. Each group costs a fresh scan of Exercise.forGroup.
     */
    public static List<Group2> getAvailableGroups(Context context, int category) {
        int mode = AppSettings.getWeekStartDay(context);
        List<Group2> groups = new ArrayList<>();
        for(Group2 g : Group2.forCategory(context, mode, category)) {
            if( category == g.getCategory()
                    &&
                    ((mode == g.getMode()) || (2 == g.getMode()))) {
                List<Exercise> exercises = getAvailableWorkouts(context, g.getId());
                if(AppSettings.isTrackingEnabled()) {
                    Log.i(logTag, StringDecoder.decode("", "") + g.name() + StringDecoder.decode("", "") + g.getId() + StringDecoder.decode("", "") + exercises.size());
                }
                if(exercises.size() > 0) {
                    groups.add(g);
                }
            }

        }

        return groups;
    }

    /**
     * Same as getAvailableGroups, but counts exercises through getWorkouts, so a group whose only
     * exercises are hidden for premium users is still returned.
     */
    public static List<Group2> getGroups(Context context, int category) {
        int mode = AppSettings.getWeekStartDay(context);
        List<Group2> groups = new ArrayList<>();
        for(Group2 g : Group2.forCategory(context, mode, category)) {
            if( category == g.getCategory()
                    &&
                    ((mode == g.getMode()) || (2 == g.getMode()))) {
                List<Exercise> exercises = getWorkouts(context, g.getId());
                if(AppSettings.isTrackingEnabled()) {
                    Log.i(logTag, StringDecoder.decode("", "") + g.name() + StringDecoder.decode("", "") + g.getId() + StringDecoder.decode("", "") + exercises.size());
                }
                if(exercises.size() > 0) {
                    groups.add(g);
                }
            }

        }

        return groups;
    }


    /**
     * Joins the groups' enum ordinals with a decoded separator between them and none after the
     * last: ordinals 3, 0, 5 give "3", separator, "0", separator, "5". An empty list gives "". Any
     * exception, for example from a null list, is printed and "" is returned, because text is only
     * assigned after the loop completes.
     */
    public static String joinOrdinals(List<Group2> groups) {
        String seperator = StringDecoder.decode("", "");
        String text = "";
        StringBuilder sb = new StringBuilder();

        try {
            for(int i=0;i<groups.size();i++) {
                sb.append(groups.get(i).ordinal());
                if(i != groups.size() - 1) {
                    sb.append(seperator);
                }
            }
            text = sb.toString();

            if(AppSettings.isTrackingEnabled()) {
                Log.i(logTag, StringDecoder.decode("", "") + sb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Builds plan rows in three tiers, indexes 0, 1 and 2, shown in a shuffled order stored in
     * settings. Which exercises fill each tier depends on three switches: mode 1 or any other
     * mode, feature 69, and premium. Each non-empty tier becomes either one TYPE_SINGLE row or a
     * TYPE_FIRST, TYPE_MIDDLE, TYPE_LAST run, followed by a TYPE_DIVIDER. Row value text comes
     * from getValueText, so the value cache is loaded as a side effect.
     */
    public static List<CategoryItem> buildPlanItems(Context context) {
        int mode = AppSettings.getWeekStartDay(context);

        List<CategoryItem> items = new ArrayList<>();
        if(null != context) {
            String defaultValue = "";

            String groupsInfo = AppSettings.getOrSetString2(context, StringDecoder.decode("", "") + mode, null, defaultValue);

            // There are three tiers, so the first stored order is a shuffle of [0, 1, 2], or stays
            // [0, 1, 2] when feature 69 is on.
            int total = 3;
            if(TextUtils.isEmpty(groupsInfo)) {
                Integer[] v = new Integer[total];
                for(int i = 0;i<total;i++)
                    v[i] = i;

                if(AppSettings.isTrackingEnabled()) {
                    Log.i(logTag, StringDecoder.decode("", "")+ Arrays.toString(v));
                }
                if(!FeatureFlags.isFeature69(context)) {
                    //no shuffle for feature 69
                    Shuffler.shuffle(v);
                }
                groupsInfo = AppSettings.getOrSetString2(context, StringDecoder.decode("", "") + mode, Arrays.toString(v), defaultValue);
            }

            if(AppSettings.isTrackingEnabled()) {
                Log.i(logTag, StringDecoder.decode("", "")+ groupsInfo);
            }

            // Same parsing as in getItems: spaces and two decoded substrings are removed, the text
            // is split on a decoded separator, and each piece is parsed as an int.
            groupsInfo = groupsInfo.replace(" ","").replace(StringDecoder.decode("", ""), defaultValue).replace(StringDecoder.decode("", ""), defaultValue);
            String[] values = groupsInfo.split(StringDecoder.decode("", ""));

            Resources resources = context.getResources();

            Exercise[] f69ExerciseList_junior = null;
            Exercise[] f69ExerciseList_mid = null;
            Exercise[] f69ExerciseList_senior = null;

            Exercise[] exerciseList_junior = null;
            Exercise[] exerciseList_mid = null;
            Exercise[] exerciseList_senior = null;

            boolean premium = isPremium(context);
            boolean isF69 = FeatureFlags.isFeature69(context);
            // Mode 1 fills only the f69ExerciseList_* arrays, even when feature 69 is off, and
            // every other mode fills only the exerciseList_* arrays. The tier lookup below takes
            // whichever of each pair is non-null.
            if( 1 == mode) {
                if(isF69) {
                    if(premium) {
                        // Premium with feature 69 in mode 1 leaves the junior tier empty, so that
                        // tier adds no rows at all, not even a divider.
                        f69ExerciseList_junior = new Exercise[]{};
                        f69ExerciseList_mid = new Exercise[]{Exercise.MIXED_ONE, Exercise.MIXED_FOUR, Exercise.MIXED_FIVE};
                        f69ExerciseList_senior = new Exercise[]{Exercise.BASIC_THREE, Exercise.MIXED_TWO, Exercise.MIXED_THREE};
                    } else {
                        f69ExerciseList_junior = new Exercise[]{Exercise.SPECIAL_ONE, Exercise.SPECIAL_TWO};
                        f69ExerciseList_mid = new Exercise[]{Exercise.MIXED_ONE, Exercise.MIXED_FOUR, Exercise.MIXED_FIVE};
                        f69ExerciseList_senior = new Exercise[]{Exercise.BASIC_ONE, Exercise.BASIC_THREE, Exercise.MIXED_TWO, Exercise.BASIC_TWO, Exercise.MIXED_THREE};
                    }
                } else {
                    if(premium) {
                        f69ExerciseList_junior = new Exercise[]{Exercise.BASIC_THREE};
                        f69ExerciseList_mid = new Exercise[]{Exercise.ADVANCED_ONE};
                        f69ExerciseList_senior = new Exercise[]{Exercise.MIXED_ONE, Exercise.MIXED_TWO, Exercise.MIXED_THREE, Exercise.MIXED_FOUR};
                    } else {
                        f69ExerciseList_junior = new Exercise[]{Exercise.BASIC_ONE, Exercise.BASIC_TWO, Exercise.BASIC_THREE};
                        f69ExerciseList_mid = new Exercise[]{Exercise.SPECIAL_ONE, Exercise.SPECIAL_TWO, Exercise.ADVANCED_ONE};
                        f69ExerciseList_senior = new Exercise[]{Exercise.MIXED_ONE, Exercise.MIXED_TWO, Exercise.MIXED_THREE, Exercise.MIXED_FOUR};
                    }
                }

            } else {
                if(isF69) {
                    if(premium) {
                        exerciseList_junior = new Exercise[]{Exercise.LIGHT_ONE, Exercise.LIGHT_TWO, Exercise.LIGHT_THREE};
                        exerciseList_mid = new Exercise[]{Exercise.POWER_ONE};
                        exerciseList_senior = new Exercise[]{Exercise.MIXED_TWO, Exercise.BASIC_THREE, Exercise.STEADY_TWO, Exercise.STEADY_ONE};
                    } else {
                        exerciseList_junior = new Exercise[]{ Exercise.MIXED_FIVE,Exercise.LIGHT_ONE, Exercise.LIGHT_TWO, Exercise.LIGHT_THREE};
                        exerciseList_mid = new Exercise[]{Exercise.POWER_ONE, Exercise.POWER_TWO};
                        exerciseList_senior = new Exercise[]{Exercise.MIXED_TWO,Exercise.BASIC_ONE, Exercise.BASIC_TWO, Exercise.BASIC_THREE, Exercise.STEADY_TWO, Exercise.STEADY_ONE};
                    }
                }
                else {
                    if(premium) {
                        exerciseList_junior = new Exercise[]{Exercise.LIGHT_ONE, Exercise.LIGHT_TWO, Exercise.LIGHT_THREE, Exercise.LIGHT_FOUR};
                        exerciseList_senior = new Exercise[]{Exercise.POWER_ONE, Exercise.POWER_THREE, Exercise.POWER_FOUR, Exercise.POWER_FIVE};
                        exerciseList_mid = new Exercise[]{Exercise.STEADY_ONE, Exercise.STEADY_TWO};
                    } else {
                        exerciseList_junior = new Exercise[]{Exercise.LIGHT_ONE, Exercise.LIGHT_TWO, Exercise.LIGHT_THREE, Exercise.MIXED_FIVE, Exercise.LIGHT_FOUR};
                        exerciseList_senior = new Exercise[]{Exercise.POWER_ONE, Exercise.POWER_TWO, Exercise.POWER_THREE, Exercise.POWER_FOUR, Exercise.POWER_FIVE};
                        exerciseList_mid = new Exercise[]{Exercise.STEADY_ONE, Exercise.BASIC_ONE, Exercise.BASIC_TWO, Exercise.STEADY_TWO};
                    }
                }
            }

            if(values.length > 0) {
                for (String str : values) {
                    int idx = Integer.parseInt(str);

                    int length = 0;
                    Exercise[] exerciseList = null;
                    // Index 0 selects the junior tier and 1 the mid tier. Any other value,
                    // including negatives or values above 2, selects the senior tier.
                    if(0 == idx) {
                        length = f69ExerciseList_junior != null ? f69ExerciseList_junior.length : exerciseList_junior.length;
                        exerciseList = f69ExerciseList_junior != null ? f69ExerciseList_junior : exerciseList_junior;
                    } else if(1 == idx) {
                        length = f69ExerciseList_mid != null ? f69ExerciseList_mid.length : exerciseList_mid.length;
                        exerciseList = f69ExerciseList_mid != null ? f69ExerciseList_mid : exerciseList_mid;
                    } else {
                        length = f69ExerciseList_senior != null ? f69ExerciseList_senior.length : exerciseList_senior.length;
                        exerciseList = f69ExerciseList_senior != null ? f69ExerciseList_senior : exerciseList_senior;
                    }


                    CategoryItem headerItem = null;
                    // A tier of exactly one exercise becomes a TYPE_SINGLE row followed by a
                    // divider, and continue skips the run-building loop.
                    if(length == 1) {
                        headerItem = new CategoryItem();
                        headerItem.setType(CategoryItem.TYPE_SINGLE);
                        headerItem.setName(exerciseList[0].getName(context));
                        headerItem.setDescription(exerciseList[0].getDescription(context));
                        // The value text is a string resource formatted with getValueText for this
                        // exercise's id, which is empty when no non-negative value is cached.
                        headerItem.setValueText(resources.getString(2131887810, getValueText(context, exerciseList[0].getId())));
                        headerItem.setWorkoutId(exerciseList[0].getId());
                        headerItem.setCategory(exerciseList[0].getCategory());

                        items.add(headerItem);

                        headerItem = new CategoryItem();
                        headerItem.setType(CategoryItem.TYPE_DIVIDER);
                        items.add(headerItem);
                        continue;
                    }

                    CategoryItem midItem = null;
                    // midItem is created only on the last iteration, so the divider goes after the
                    // TYPE_LAST row. Example with length 3: FIRST, MIDDLE, LAST, DIVIDER; with
                    // length 2: FIRST, LAST, DIVIDER.
                    for (int i = 0; i < length; i++) {
                        CategoryItem item = new CategoryItem();
                        if (i == 0) {
                            item.setType(CategoryItem.TYPE_FIRST);
                        } else {
                            if (i == length - 1) {
                                item.setType(CategoryItem.TYPE_LAST);
                                midItem = new CategoryItem();
                                midItem.setType(CategoryItem.TYPE_DIVIDER);
                            } else {
                                item.setType(CategoryItem.TYPE_MIDDLE);
                            }
                        }
                        item.setName(exerciseList[i].getName(context));
                        item.setDescription(exerciseList[i].getDescription(context));
                        item.setValueText(resources.getString(2131887810, getValueText(context, exerciseList[i].getId())));
                        item.setWorkoutId(exerciseList[i].getId());
                        item.setCategory(exerciseList[i].getCategory());

                        items.add(item);
                        if (null != midItem) {
                            items.add(midItem);
                        }
                    }
                }
            }
        }

        return items;
    }

    /**
     * Maps mode to exercise id to the value shown through getValueText. loadValueCache fills it
     * and applyScaling grows it in place. It is public, so other code can read or replace it.
     */
    public static HashMap<Integer, HashMap<Integer, Long>> valueCache;

    /**
     * Loads the value cache for the current mode without scaling (daySpan 0) and formats the
     * stored value with StepMetrics.parseAndFormat. A missing id, a null value or a negative value
     * gives an empty string; 0 passes the check and is formatted.
     */
    public static String getValueText(Context context, int id) {
        int mode = AppSettings.getWeekStartDay(context);

        // loadValueCache returns the same static map it fills, so this assignment keeps valueCache
        // pointing at that map.
        valueCache = loadValueCache(context, mode, 0);
        HashMap<Integer, Long> values = valueCache.get(mode);

        if(null != values && values.containsKey(id)) {
            Long value = values.get(id);
            if(null != value && value >= 0) {
                return StepMetrics.parseAndFormat("" + value);
            }
        }

        return "";
    }


    /**
     * Builds the mode's entry once. It reads the persisted JSON under a mode-suffixed key, and if
     * none is stored, writes the output of buildDefaultValues there first. The parsed map is
     * cached only when it has entries, so for a mode whose defaults are empty the settings are
     * read again on every call. With daySpan above 0, the cached map is then scaled and persisted
     * by applyScaling. Callers get the whole static map.
     */
    private static HashMap<Integer, HashMap<Integer, Long>> loadValueCache(Context context, int mode, int daySpan) {
        if(null == valueCache) {
            if (AppSettings.isTrackingEnabled()) {
                Log.i(logTag, StringDecoder.decode("", "") + mode);
            }

            valueCache = new HashMap<>();
        }

        if(valueCache.get(mode) == null) {
            if (AppSettings.isTrackingEnabled()) {
                Log.i(logTag, StringDecoder.decode("", ""));
            }

            String groupVersion = StringDecoder.decode("", "") + mode;

            String defaultValue = "";

            String currentDefaultValues = AppSettings.getOrSetString2(context, groupVersion, null, defaultValue);

            if (AppSettings.isTrackingEnabled()) {
                Log.i(logTag, StringDecoder.decode("", "")+ currentDefaultValues);
            }

            // Only the first load for a key writes defaults. Once values are stored, later loads
            // take the stored, possibly scaled, values and never rebuild them from
            // buildDefaultValues.
            if(TextUtils.isEmpty(currentDefaultValues)) {
                currentDefaultValues = buildDefaultValues(mode);
                if(!TextUtils.isEmpty(currentDefaultValues)) {
                    AppSettings.getOrSetString2(context, groupVersion, currentDefaultValues, defaultValue);
                }
            }

            // The anonymous TypeToken subclass carries the generic type HashMap<Integer, Long>, so
            // Gson converts the JSON object keys to Integer and the values to Long instead of its
            // default String keys and Double numbers.
            HashMap<Integer, Long> newValues = gson.fromJson(currentDefaultValues, new com.google.gson.reflect.TypeToken<HashMap<Integer, Long>>() {
            }.getType());
            if (null != newValues && newValues.size() > 0) {
                valueCache.put(mode, newValues);
            }
        }

        // A daySpan of 0 or less, as passed from getValueText, skips scaling.
        if(daySpan > 0 && null != valueCache && null != valueCache.get(mode)) {
            HashMap<Integer, Long> defaultValues = valueCache.get(mode);
            applyScaling(context, mode, defaultValues, daySpan);
        }

        return valueCache;
    }


    /**
     * Same test as getAvailableWorkouts (group id match, mode match or 2, premium filter), but
     * returns true at the first match instead of building a list. A null context or a negative
     * group gives false.
     */
    public static boolean hasWorkouts(Context context, int category) {
        if(null == context) return false;

        int mode = AppSettings.getWeekStartDay(context);

        if(category <0 ) return false;

        Exercise[] exes = Exercise.forGroup(context, mode, category);
        for (Exercise e : exes) {
            if (category == e.getGroupId()
                    && (2 == e.getMode() || e.getMode() == mode)
                    && !(isPremium(context) && e.isHiddenForPremium())
                    ) {

                return true;
            }
        }

        return false;
    }
    /**
     * computing the new scale value, storage it to MAP
     */
    private static void applyScaling(Context context, int mode, HashMap<Integer, Long> defaultValues, int daySpan) {
        // Grows every positive value linearly by 0.1% per day of daySpan and truncates to long:
        // 1000000 with daySpan 3 becomes 1000000 + 3000 = 1003000. Small values may not move: 500
        // with daySpan 1 gives 500.5, cast to 500. Zero and negative values stay as they are.
        // Because the stored result is scaled again on the next refresh, growth compounds from one
        // refresh to the next.
        if (defaultValues.size() > 0) {
            double defaultRate = 0.001;

            Set<Integer> idSet = defaultValues.keySet();
            // Only existing keys are overwritten while iterating the key set. That is not a
            // structural change to the HashMap, so no ConcurrentModificationException is thrown.
            for (int id : idSet) {
                Long value = defaultValues.get(id);
                if (null != value && value > 0) {
                    long newValue = (long) (value + value * defaultRate * daySpan);
                    defaultValues.put(id, newValue);
                }
            }

            //update cache always.
            valueCache.put(mode, defaultValues);

            // Writes the grown values to settings as JSON under a mode-suffixed key, alongside the
            // in-memory update above.
            String currentDefaultValues = gson.toJson(defaultValues);
            if (!TextUtils.isEmpty(currentDefaultValues)) {
                String groupVersion = StringDecoder.decode("", "") + mode;
                String defaultValue = "";

                AppSettings.getOrSetString2(context, groupVersion, currentDefaultValues, defaultValue);
            }
        }
    }

    /**
     * A settings int for the mode acts as a latch: once it holds 1, the method returns true at
     * once. Otherwise it scans WorkoutManager.getRecentWorkouts for any id known in this mode's
     * getWorkoutsById map and, on a hit, stores 1 so later calls skip the scan. Nothing here
     * resets the latch, so an emptied history still reports true afterwards.
     */
    public static boolean hasRecentWorkout(Context context) {
        if(null == context) return false;

        int mode = AppSettings.getWeekStartDay(context);

        String includeRecent = StringDecoder.decode("", "") + mode;

        int daySpan = AppSettings.getOrSetInt(context, includeRecent, null, -1);
        if( daySpan == 1) {
            return true;
        }

        List<RecentWorkout> workouts = WorkoutManager.getRecentWorkouts();
        boolean hasRecentWorkout = false;

        if(null != workouts && workouts.size() > 0) {
            HashMap<Long, Exercise> workoutMap = getWorkoutsById(context).get(mode);

            // The loop does not stop at the first hit, but the result is the same either way.
            for (RecentWorkout workout : workouts) {
                long workoutId = workout.getWorkoutId();
                if(null != workoutMap && workoutMap.size() > 0) {
                    Exercise exercise = workoutMap.get(workoutId);
                    if(null != exercise) {
                        hasRecentWorkout = true;
                    }
                }
            }
            if(hasRecentWorkout) {
                AppSettings.getOrSetInt(context, StringDecoder.decode("", "") + mode, 1, -1);
            }
        }

        return hasRecentWorkout;
    }


    /**
     * Tracks the last day key it ran on. A stored 0, the fallback when no day is recorded, loads
     * the values without scaling and stores today's key. An earlier stored key scales the values
     * by the day span from DateUtil.daysBetweenKeys and stores today, so running again the same
     * day changes nothing. A stored key equal to or later than today is left alone.
     */
    public static void refreshCache(Context context) {
        String lastCheck = StringDecoder.decode("", "");
        long dayValue = AppSettings.getOrSetLong(context, lastCheck, null, 0L);

        long now = DateUtil.todayKey();
        int mode = AppSettings.getWeekStartDay(context);
        if( 0 == dayValue) {
            if ( AppSettings.isTrackingEnabled()) {
                Log.i(logTag, StringDecoder.decode("", "") + now);
            }

            loadValueCache(context, mode, 0);
            AppSettings.getOrSetLong(context, lastCheck, now, 0L);

            return;
        }

        if(dayValue < now ) {
            if (AppSettings.isTrackingEnabled()) {
                Log.i(logTag, StringDecoder.decode("", ""));
            }

            int span = DateUtil.daysBetweenKeys(dayValue, now);
            if (AppSettings.isTrackingEnabled()) {
                Log.i(logTag, StringDecoder.decode("", "") + now + StringDecoder.decode("", "") + span);
            }

            // A span of 0 or less passes through loadValueCache without scaling, but the day key
            // is still moved to today.
            loadValueCache(context, mode, span);
            AppSettings.getOrSetLong(context, lastCheck, now, 0L);
        }
    }
}
