/*
 * Holds typed references to the views of the fragment_search layout, so callers can use them
 * without repeated lookups. Either inflate overload inflates the layout and hands its root to
 * bind. bind looks up every required view by id in a fixed order, wraps the view at
 * searchViewLayout in its own SearchViewBinding, and passes all of them to the private
 * constructor. The first id that finds no view stops the lookups and raises a NullPointerException
 * naming that id. Every reference is final, so each keeps pointing at the view found when bind
 * ran.
 */
package ai.norlafen.android.databinding;

import ai.norlafen.android.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textview.MaterialTextView;

/**
 * Each public field is set once, from bind, and never reassigned, so it keeps pointing at the view
 * found then even if the tree later changes; the root view is reached only through getRoot.
 */
public final class FragmentSearchBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout; bind fails with a ClassCastException if the
   * layout root is of another type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnGeneratePassword;

  @NonNull
  public final Button btnSavePassword;

  @NonNull
  public final EditText edtId;

  @NonNull
  public final EditText edtPassword;

  @NonNull
  public final EditText edtUrl;

  @NonNull
  public final ScrollView hsvChip;

  @NonNull
  public final AppCompatImageView imgCopyPassword;

  @NonNull
  public final AppCompatImageView imgShowHidePassword;

  @NonNull
  public final LinearLayoutCompat llAddPassword;

  @NonNull
  public final LinearLayoutCompat llMineTab;

  @NonNull
  public final LinearLayoutCompat llSharingTab;

  @NonNull
  public final LinearLayoutCompat llTabGroupMain;

  @NonNull
  public final LinearLayoutCompat llVulnerableTab;

  @NonNull
  public final NestedScrollView passwordListScrollView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * The three RadioGroup fields and the six RadioButton fields are each found on their own by id;
   * bind does not check that any button sits inside any particular group.
   */
  @NonNull
  public final RadioGroup radioGroupByWithMe;

  @NonNull
  public final RadioGroup radioGroupListTag;

  @NonNull
  public final RadioGroup radioGroupWeakComp;

  @NonNull
  public final RadioButton rbByMe;

  @NonNull
  public final RadioButton rbComp;

  @NonNull
  public final RadioButton rbListView;

  @NonNull
  public final RadioButton rbTagView;

  @NonNull
  public final RadioButton rbWeak;

  @NonNull
  public final RadioButton rbWithMe;

  /**
   * recyclerView and tagsrecyclerView come from distinct ids, and bind requires both views to
   * exist whatever their visibility, since lookup by id does not depend on it.
   */
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Unlike the other fields this is a binding rather than a view: bind finds the view with id
   * searchViewLayout and wraps it with SearchViewBinding.bind, so that view's children are reached
   * through this object.
   */
  @NonNull
  public final SearchViewBinding searchViewLayout;

  /**
   * The three TabItem fields are found by id like any other view, so each must be present below
   * the root when bind runs or bind throws.
   */
  @NonNull
  public final TabItem tab1;

  @NonNull
  public final TabItem tab2;

  @NonNull
  public final TabItem tab3;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * Filled from the view whose id is tag_group, not tagGroup; the lookup in bind uses that
   * resource name.
   */
  @NonNull
  public final ChipGroup tagGroup;

  @NonNull
  public final RecyclerView tagsrecyclerView;

  @NonNull
  public final MaterialTextView txtAdPasswordHeading;

  @NonNull
  public final MaterialTextView txtMine;

  @NonNull
  public final MaterialTextView txtMineValue;

  @NonNull
  public final MaterialTextView txtSharing;

  @NonNull
  public final MaterialTextView txtSharingValue;

  @NonNull
  public final MaterialTextView txtVulnerable;

  @NonNull
  public final MaterialTextView txtVulnerableValue;

  /**
   * Plain View fields: bind asks only that a view with each id exists, with no narrower type.
   */
  @NonNull
  public final View viewMine;

  @NonNull
  public final View viewSharing;

  @NonNull
  public final View viewVulnerable;

  /**
   * Private, so instances come only from bind or the inflate methods that call it. The parameters
   * follow the field order; adding a view means a new field, a parameter here, an assignment
   * below, a lookup in bind and an argument in its final call, all in the same order, since many
   * parameters share a type and a swap would still compile.
   */
  private FragmentSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnGeneratePassword, @NonNull Button btnSavePassword,
      @NonNull EditText edtId, @NonNull EditText edtPassword, @NonNull EditText edtUrl,
      @NonNull ScrollView hsvChip, @NonNull AppCompatImageView imgCopyPassword,
      @NonNull AppCompatImageView imgShowHidePassword, @NonNull LinearLayoutCompat llAddPassword,
      @NonNull LinearLayoutCompat llMineTab, @NonNull LinearLayoutCompat llSharingTab,
      @NonNull LinearLayoutCompat llTabGroupMain, @NonNull LinearLayoutCompat llVulnerableTab,
      @NonNull NestedScrollView passwordListScrollView, @NonNull ProgressBar progressBar,
      @NonNull RadioGroup radioGroupByWithMe, @NonNull RadioGroup radioGroupListTag,
      @NonNull RadioGroup radioGroupWeakComp, @NonNull RadioButton rbByMe,
      @NonNull RadioButton rbComp, @NonNull RadioButton rbListView, @NonNull RadioButton rbTagView,
      @NonNull RadioButton rbWeak, @NonNull RadioButton rbWithMe, @NonNull RecyclerView recyclerView,
      @NonNull SearchViewBinding searchViewLayout, @NonNull TabItem tab1, @NonNull TabItem tab2,
      @NonNull TabItem tab3, @NonNull TabLayout tabLayout, @NonNull ChipGroup tagGroup,
      @NonNull RecyclerView tagsrecyclerView, @NonNull MaterialTextView txtAdPasswordHeading,
      @NonNull MaterialTextView txtMine, @NonNull MaterialTextView txtMineValue,
      @NonNull MaterialTextView txtSharing, @NonNull MaterialTextView txtSharingValue,
      @NonNull MaterialTextView txtVulnerable, @NonNull MaterialTextView txtVulnerableValue,
      @NonNull View viewMine, @NonNull View viewSharing, @NonNull View viewVulnerable) {
    this.rootView = rootView;
    this.btnGeneratePassword = btnGeneratePassword;
    this.btnSavePassword = btnSavePassword;
    this.edtId = edtId;
    this.edtPassword = edtPassword;
    this.edtUrl = edtUrl;
    this.hsvChip = hsvChip;
    this.imgCopyPassword = imgCopyPassword;
    this.imgShowHidePassword = imgShowHidePassword;
    this.llAddPassword = llAddPassword;
    this.llMineTab = llMineTab;
    this.llSharingTab = llSharingTab;
    this.llTabGroupMain = llTabGroupMain;
    this.llVulnerableTab = llVulnerableTab;
    this.passwordListScrollView = passwordListScrollView;
    this.progressBar = progressBar;
    this.radioGroupByWithMe = radioGroupByWithMe;
    this.radioGroupListTag = radioGroupListTag;
    this.radioGroupWeakComp = radioGroupWeakComp;
    this.rbByMe = rbByMe;
    this.rbComp = rbComp;
    this.rbListView = rbListView;
    this.rbTagView = rbTagView;
    this.rbWeak = rbWeak;
    this.rbWithMe = rbWithMe;
    this.recyclerView = recyclerView;
    this.searchViewLayout = searchViewLayout;
    this.tab1 = tab1;
    this.tab2 = tab2;
    this.tab3 = tab3;
    this.tabLayout = tabLayout;
    this.tagGroup = tagGroup;
    this.tagsrecyclerView = tagsrecyclerView;
    this.txtAdPasswordHeading = txtAdPasswordHeading;
    this.txtMine = txtMine;
    this.txtMineValue = txtMineValue;
    this.txtSharing = txtSharing;
    this.txtSharingValue = txtSharingValue;
    this.txtVulnerable = txtVulnerable;
    this.txtVulnerableValue = txtVulnerableValue;
    this.viewMine = viewMine;
    this.viewSharing = viewSharing;
    this.viewVulnerable = viewVulnerable;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's own root; with true it would return the
    // parent instead, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    // Only when asked does the root join the parent, added as its last child.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind does all the lookups, so a missing view surfaces as an exception from this call.
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Reaching the return at the end of this block means every lookup succeeded; any other exit
    // from it leads to the error code below.
    missingId: {
      // id is reassigned before each lookup so that, when a break happens, it still holds the id
      // of the view just searched for.
      id = R.id.btnGeneratePassword;
      MaterialButton btnGeneratePassword = ViewBindings.findChildViewById(rootView, id);
      if (btnGeneratePassword == null) {
        break missingId;
      }

      id = R.id.btnSavePassword;
      Button btnSavePassword = ViewBindings.findChildViewById(rootView, id);
      if (btnSavePassword == null) {
        break missingId;
      }

      // Lookups stop at the first null, so the error names only that view: if edtId and edtUrl are
      // both absent, the message names edtId, and edtUrl is never searched.
      id = R.id.edtId;
      EditText edtId = ViewBindings.findChildViewById(rootView, id);
      if (edtId == null) {
        break missingId;
      }

      id = R.id.edtPassword;
      EditText edtPassword = ViewBindings.findChildViewById(rootView, id);
      if (edtPassword == null) {
        break missingId;
      }

      id = R.id.edtUrl;
      EditText edtUrl = ViewBindings.findChildViewById(rootView, id);
      if (edtUrl == null) {
        break missingId;
      }

      id = R.id.hsvChip;
      ScrollView hsvChip = ViewBindings.findChildViewById(rootView, id);
      if (hsvChip == null) {
        break missingId;
      }

      id = R.id.imgCopyPassword;
      AppCompatImageView imgCopyPassword = ViewBindings.findChildViewById(rootView, id);
      if (imgCopyPassword == null) {
        break missingId;
      }

      id = R.id.imgShowHidePassword;
      AppCompatImageView imgShowHidePassword = ViewBindings.findChildViewById(rootView, id);
      if (imgShowHidePassword == null) {
        break missingId;
      }

      id = R.id.llAddPassword;
      LinearLayoutCompat llAddPassword = ViewBindings.findChildViewById(rootView, id);
      if (llAddPassword == null) {
        break missingId;
      }

      id = R.id.llMineTab;
      LinearLayoutCompat llMineTab = ViewBindings.findChildViewById(rootView, id);
      if (llMineTab == null) {
        break missingId;
      }

      id = R.id.llSharingTab;
      LinearLayoutCompat llSharingTab = ViewBindings.findChildViewById(rootView, id);
      if (llSharingTab == null) {
        break missingId;
      }

      id = R.id.llTabGroupMain;
      LinearLayoutCompat llTabGroupMain = ViewBindings.findChildViewById(rootView, id);
      if (llTabGroupMain == null) {
        break missingId;
      }

      id = R.id.llVulnerableTab;
      LinearLayoutCompat llVulnerableTab = ViewBindings.findChildViewById(rootView, id);
      if (llVulnerableTab == null) {
        break missingId;
      }

      id = R.id.passwordListScrollView;
      NestedScrollView passwordListScrollView = ViewBindings.findChildViewById(rootView, id);
      if (passwordListScrollView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.radioGroupByWithMe;
      RadioGroup radioGroupByWithMe = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupByWithMe == null) {
        break missingId;
      }

      id = R.id.radioGroupListTag;
      RadioGroup radioGroupListTag = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupListTag == null) {
        break missingId;
      }

      id = R.id.radioGroupWeakComp;
      RadioGroup radioGroupWeakComp = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupWeakComp == null) {
        break missingId;
      }

      id = R.id.rbByMe;
      RadioButton rbByMe = ViewBindings.findChildViewById(rootView, id);
      if (rbByMe == null) {
        break missingId;
      }

      id = R.id.rbComp;
      RadioButton rbComp = ViewBindings.findChildViewById(rootView, id);
      if (rbComp == null) {
        break missingId;
      }

      id = R.id.rbListView;
      RadioButton rbListView = ViewBindings.findChildViewById(rootView, id);
      if (rbListView == null) {
        break missingId;
      }

      id = R.id.rbTagView;
      RadioButton rbTagView = ViewBindings.findChildViewById(rootView, id);
      if (rbTagView == null) {
        break missingId;
      }

      id = R.id.rbWeak;
      RadioButton rbWeak = ViewBindings.findChildViewById(rootView, id);
      if (rbWeak == null) {
        break missingId;
      }

      id = R.id.rbWithMe;
      RadioButton rbWithMe = ViewBindings.findChildViewById(rootView, id);
      if (rbWithMe == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.searchViewLayout;
      // Looked up as a plain View because this view is not stored itself; only the binding built
      // from it is kept.
      View searchViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchViewLayout == null) {
        break missingId;
      }
      // Any exception thrown inside this nested bind is not caught here, so it leaves this method
      // directly instead of going through the missingId path.
      SearchViewBinding binding_searchViewLayout = SearchViewBinding.bind(searchViewLayout);

      id = R.id.tab1;
      TabItem tab1 = ViewBindings.findChildViewById(rootView, id);
      if (tab1 == null) {
        break missingId;
      }

      id = R.id.tab2;
      TabItem tab2 = ViewBindings.findChildViewById(rootView, id);
      if (tab2 == null) {
        break missingId;
      }

      id = R.id.tab3;
      TabItem tab3 = ViewBindings.findChildViewById(rootView, id);
      if (tab3 == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // The resource id is tag_group while the variable and field are tagGroup, so searching the
      // code by one name will not find the other.
      id = R.id.tag_group;
      ChipGroup tagGroup = ViewBindings.findChildViewById(rootView, id);
      if (tagGroup == null) {
        break missingId;
      }

      id = R.id.tagsrecyclerView;
      RecyclerView tagsrecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (tagsrecyclerView == null) {
        break missingId;
      }

      id = R.id.txtAdPasswordHeading;
      MaterialTextView txtAdPasswordHeading = ViewBindings.findChildViewById(rootView, id);
      if (txtAdPasswordHeading == null) {
        break missingId;
      }

      id = R.id.txtMine;
      MaterialTextView txtMine = ViewBindings.findChildViewById(rootView, id);
      if (txtMine == null) {
        break missingId;
      }

      id = R.id.txtMineValue;
      MaterialTextView txtMineValue = ViewBindings.findChildViewById(rootView, id);
      if (txtMineValue == null) {
        break missingId;
      }

      id = R.id.txtSharing;
      MaterialTextView txtSharing = ViewBindings.findChildViewById(rootView, id);
      if (txtSharing == null) {
        break missingId;
      }

      id = R.id.txtSharingValue;
      MaterialTextView txtSharingValue = ViewBindings.findChildViewById(rootView, id);
      if (txtSharingValue == null) {
        break missingId;
      }

      id = R.id.txtVulnerable;
      MaterialTextView txtVulnerable = ViewBindings.findChildViewById(rootView, id);
      if (txtVulnerable == null) {
        break missingId;
      }

      id = R.id.txtVulnerableValue;
      MaterialTextView txtVulnerableValue = ViewBindings.findChildViewById(rootView, id);
      if (txtVulnerableValue == null) {
        break missingId;
      }

      id = R.id.viewMine;
      View viewMine = ViewBindings.findChildViewById(rootView, id);
      if (viewMine == null) {
        break missingId;
      }

      id = R.id.viewSharing;
      View viewSharing = ViewBindings.findChildViewById(rootView, id);
      if (viewSharing == null) {
        break missingId;
      }

      id = R.id.viewVulnerable;
      View viewVulnerable = ViewBindings.findChildViewById(rootView, id);
      if (viewVulnerable == null) {
        break missingId;
      }

      // The cast to ConstraintLayout is the only check of the root's type; the nested binding, not
      // the raw searchViewLayout view, goes into the constructor.
      return new FragmentSearchBinding((ConstraintLayout) rootView, btnGeneratePassword,
          btnSavePassword, edtId, edtPassword, edtUrl, hsvChip, imgCopyPassword,
          imgShowHidePassword, llAddPassword, llMineTab, llSharingTab, llTabGroupMain,
          llVulnerableTab, passwordListScrollView, progressBar, radioGroupByWithMe,
          radioGroupListTag, radioGroupWeakComp, rbByMe, rbComp, rbListView, rbTagView, rbWeak,
          rbWithMe, recyclerView, binding_searchViewLayout, tab1, tab2, tab3, tabLayout, tagGroup,
          tagsrecyclerView, txtAdPasswordHeading, txtMine, txtMineValue, txtSharing,
          txtSharingValue, txtVulnerable, txtVulnerableValue, viewMine, viewSharing, viewVulnerable);
    }
    // Reached only by a break; getResourceName turns the numeric id into its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked NullPointerException, so callers need no try block; its message holds the
    // resource name of the first view not found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
