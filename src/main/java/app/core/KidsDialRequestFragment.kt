/*
 * Lets a user start a connection search from a circular dial of location candidates, either by
 * tapping a candidate or through the drag-and-drop layout's listener. Every search is checked by a
 * RequestValidator whose callback picks the next step. The view model runs the search and reports
 * candidates, request state and results through observers bound in onViewCreated to the adapter,
 * the waiting overlay and the result handling. A missing or unresolved start or target reopens the
 * matching location picker, whose result restarts the search; other validation failures show a
 * toast and reset the avatar. On success the request params are stored and the result view is
 * shown.
 */
package app.core

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import de.talnolor.android.R
import de.talnolor.app.menu.actions.ShowEmergencyMenuAction
import de.talnolor.data.Location
import de.talnolor.data.history.SmartLocationCandidate
import de.talnolor.planner.request.kids.DialRequestScreenInitDefaultAvatarPositionObserver
import de.talnolor.data.request.connection.TalnolorConnectionRequestParams
import de.talnolor.ui.draganddrop.DragAndDropLayout
import de.talnolor.ui.view.CircularLayout
import de.talnolor.utils.ClientInfoUtils
import de.talnolor.utils.ErrorMessageFormatter
import de.talnolor.utils.LocationUtils
import de.talnolor.utils.getLocation
import de.talnolor.utils.hafRequireViewById
import de.talnolor.utils.setVisible
import de.talnolor.utils.showToast
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Screen to start a connection request from a dial of location candidates.
 */
class KidsDialRequestFragment : BaseScreenFragment() {

    /**
     * Assigned in onViewCreated; handleValidationError resets its avatar, so that path needs the
     * view to have been created first.
     */
    private lateinit var dragAndDropLayout: DragAndDropLayout
    /**
     * Read only by hideWaitingOverlay; while it is null the overlay is hidden without waiting.
     */
    private var waitingSignal: Channel<Unit>? = null
    /**
     * Created in onViewCreated and shared with the view model; until then onPermissionsChanged has
     * nothing to forward to.
     */
    private var requestValidator: RequestValidator? = null
    /**
     * Becomes true once startConnectionSearch runs.
     */
    private var requestStarted = false

    private val viewModel: RequestViewModel by viewModels()
    /**
     * Receives the validator's outcome. Both handlers run on the activity's lifecycle scope only
     * while it is at least started, and both finish by hiding the waiting overlay.
     */
    private val requestValidatorCallback = object : RequestValidator.Callback {

        override fun onValidationInterrupted(
            params: RequestParams,
            reason: ErrorCode,
            location: Location?
        ) {
            requireActivity().lifecycleScope.launchWhenStarted {
                // params must be TalnolorConnectionRequestParams or the cast throws; the exception
                // carries the reason and the offending location to handleValidationError.
                val validationException =
                    ValidationException(reason, params as TalnolorConnectionRequestParams, location)
                handleValidationError(validationException)
                hideWaitingOverlay()
            }
        }

        override fun onValidationComplete(params: RequestParams) {
            requireActivity().lifecycleScope.launchWhenStarted {
                // Even after validation passes, RequestPreconditions can still fail; that error
                // goes to handleValidationError, which acts only on a ValidationException.
                RequestPreconditions.check(requireContext()).onFailure { error ->
                    handleValidationError(error)
                }.onSuccess {
                    requestClientInfoAndNavigate()
                }
                // Runs after either branch, so the overlay is hidden on success and on failure
                // alike.
                hideWaitingOverlay()
            }
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setTitle(requireContext().getString(R.string.haf_title_dial_request))
        hasMenu = true
        // Adds an overflow-only entry (SHOW_AS_ACTION_NEVER) that opens the favorite editing
        // overview.
        addSimpleMenuAction(
            R.string.haf_action_dial_edit_favorites, R.drawable.haf_ic_edit_push,
            MenuItem.SHOW_AS_ACTION_NEVER, MenuActionHandler { _ -> FavoriteEditingNavigation.showFavoriteEditOverview(this@KidsDialRequestFragment) }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.haf_screen_dial_request, container, false)

    override fun onResume() {
        super.onResume()
        // The emergency action's tooltip is shown only when that action may sit in the toolbar,
        // has a tooltip key, and no item with that key is yet among the builder's items; the dial
        // screen's own tooltip follows.
        getTooltipBuilder()?.apply {
            ShowEmergencyMenuAction(EmergencyMenuHandler(this@KidsDialRequestFragment)).apply {
                val tooltipKey = getTooltipKey()
                if (showAsActionIfRoom && tooltipKey != null) {
                    getTooltipBuilder()?.apply {
                        if (items.none { tooltipKey == it.key }) {
                            showTooltip(tooltipKey, 2, null, itemId, null, 0, null)
                        }
                    }
                }
             }
            showTooltip(getString(R.string.haf_tooltip_dial_screen_key), 1, null,  0, null,1,null)
        }
    }

    override fun onPermissionsChanged(result: Map<String, Boolean>) {
        // Forwards permission changes to the validator's position resolver; nothing happens before
        // onViewCreated has created the validator.
        requestValidator?.positionResolver?.apply {
            onPermissionStateChange(result)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setup the drag and drop view
        dragAndDropLayout = view.hafRequireViewById(R.id.kidsapp_drag_and_drop_container)
        val selectionCircle = view.hafRequireViewById<CircularLayout>(R.id.kidsapp_selection_circle)

        // align the avatars default position with the circular selection view
        viewLifecycleOwner.lifecycle.apply {
            // Skips the wiring once the view lifecycle is destroyed; otherwise the same listener
            // is handed to the observer and attached to the circle, tying the avatar's default
            // position to the circle's layout.
            if (currentState != Lifecycle.State.DESTROYED) {
                val layoutChangeListener = LayoutChangeListener(
                    dragAndDropLayout,
                    selectionCircle
                )
                addObserver(
                    DialRequestScreenInitDefaultAvatarPositionObserver(
                        selectionCircle,
                        layoutChangeListener
                    )
                )
                selectionCircle.addOnLayoutChangeListener(layoutChangeListener)
            }
        }

        // Reads the item limit from config as a string; any exception while reading or parsing,
        // such as a non-numeric value, falls back to 5.
        val maximumCount = try {
            AppConfig.instance.configStore.getString(
                "TAKEMETHERE_MAX_ITEM_COUNT",
                null
            ).toInt()
        } catch (e: Exception) {
            5
        }
        // setup the selection circle with disabled "click-search"
        val selectionCircleAdapter = SelectionCircleAdapter(maximumCount, context)

        // enable the "click-search" if it is enabled
        if (AppConfig.instance.getBoolean(
                "KIDSAPP_ENABLE_CLICKSEARCH",
                true
            )
        ) {
            // Only with this flag on does a tapped candidate reach CandidateSelectionListener and
            // start a search.
            selectionCircleAdapter.listener = CandidateSelectionListener()
        }

        // validate each search, in both paths, through this screen's callback
        requestValidator = RequestValidator(requireContext(), requestValidatorCallback).also { viewModel.requestValidator = it }

        // connect the drag and drop layout with this screen
        dragAndDropLayout.setDragAndDropEventListener(DragEventListener(this))

        // connect the selection circle with the adapter
        requireView().hafRequireViewById<CircularLayout>(R.id.kidsapp_selection_circle).apply {
            // The fixed child count is taken from the adapter, so the circle has one slot per
            // adapter item.
            val count = selectionCircleAdapter.itemCount
            setFixedChildCount(count)
            // Offsets the start by half a slot from 270 degrees: with 5 items each slot spans 72
            // degrees, giving 36 + 270 = 306.
            setStartAngle(360F / count / 2.0F + 270)
            setAdapter(selectionCircleAdapter)
        }

        // update the adapter on payload change
        viewModel.candidates.observe(viewLifecycleOwner, AdapterUpdater(selectionCircleAdapter))

        // update the view when loading
        viewModel.requestState.observe(viewLifecycleOwner, OverlayUpdater(this))

        // update the view when posting results
        viewModel.requestResult.observe(viewLifecycleOwner, ResultUpdater(this))
    }

    /**
     * Called when a connection request should be started. Indicates that no further tooltip should be shown on this
     * screen for the period of this fragments lifetime.
     *
     * @param start The origin location to request a connection for
     * @param target The destination location to request a connection for
     */
    private fun startConnectionSearch(start: Location?, target: Location?) {
        // The dial tooltip is dismissed as soon as any search starts.
        getTooltipBuilder()?.apply {
            dismissTooltip(getString(R.string.haf_tooltip_dial_screen_key))
        }

        requestStarted = true
        // Runs in the view model's scope rather than the view's, so the search outlives the
        // fragment's view; outcomes arrive through requestState and requestResult.
        viewModel.viewModelScope.launch {
            viewModel.runConnectionSearch(start, target)
        }
    }

    private fun selectLocation(params: TalnolorConnectionRequestParams, isStart: Boolean) {
        val requestKey =
            if (isStart) "connectionStartLocationSelection" else "connectionTargetLocationSelection"
        // Registered before the picker opens. Canceled results and results without a location are
        // dropped, and the result key decides whether the picked location replaces start or
        // target.
        FragmentResults.listen(this, requestKey) { resultKey: String, bundle: Bundle ->
            val resultLocation: Location? = bundle.getLocation("LocationSearch.ResultLocation")
            val locationSelectionCanceled = bundle.getBoolean("LocationSearch.Canceled")
            if (!locationSelectionCanceled && null != resultLocation)
                when (resultKey) {
                    "connectionStartLocationSelection" -> lifecycleScope.launchWhenCreated {
                        updateStartLocation(params, resultLocation)
                    }
                    "connectionTargetLocationSelection" -> lifecycleScope.launchWhenCreated {
                        updateTargetLocation(params, resultLocation)
                    }
                }
        }
        // Opens the start or target picker with the current params, tagged with the same key the
        // listener above waits for.
        requireContext().apply {
            val navigation = TalnolorNavigation.provideTalnolorViewNavigation(this@KidsDialRequestFragment)
            if (isStart) {
                LocationInputNavigation.showStartPicker(this, navigation, params, false, "connectionStartLocationSelection")
            } else {
                LocationInputNavigation.showTargetPicker(this, navigation, params, false, "connectionTargetLocationSelection")
            }
        }
    }

    /**
     * Restarts the search with the picked start and the params' existing target;
     * updateTargetLocation mirrors this for the target.
     */
    private fun updateStartLocation(params: TalnolorConnectionRequestParams, location: Location) =
        startConnectionSearch(location, params.target)

    private fun updateTargetLocation(params: TalnolorConnectionRequestParams, location: Location) =
        startConnectionSearch(params.start, location)

    inner class CandidateSelectionListener : SelectionCircleAdapter.Listener {
        override fun onSelectionCleared() {}

        override fun onCandidateSelected(candidate: SmartLocationCandidate?) {
            // A null candidate or one without a location is ignored; otherwise the search runs
            // from the device's current position to the candidate.
            candidate?.location?.apply {
                val locationCurrentPosition = LocationUtils.createCurrentPosition(requireContext())
                startConnectionSearch(locationCurrentPosition, this)
            }
        }
    }

    private suspend fun requestClientInfoAndNavigate() {
        // Client info is evaluated with permission DENIED before the params are stored.
        ClientInfoUtils.evaluateServersideClientInfo(
            requireActivity(),
            ClientInfoPermission.DENIED
        )
        // set connection params
        viewModel.requestParams.value.apply {
            // Clearing first leaves only this request's params in the store; the cast throws if
            // the value is not TalnolorConnectionRequestParams.
            with(viewModel.requestParamsStore) {
                clear()
                set(this@apply as TalnolorConnectionRequestParams)
            }
        }
        // navigate to details view
        val connectionListResult = DialRequestResult()
        // Navigation happens only after the params store has been filled.
        TalnolorNavigation.provideTalnolorViewNavigation(this@KidsDialRequestFragment).showView(connectionListResult, 7)
    }

    private suspend fun hideWaitingOverlay() {
        val overlay = view?.findViewById<View>(R.id.kids_overlay_waiting)
        // await result
        waitingSignal?.receive()
        overlay?.also {
            it.setVisible(false)
        }
    }

    private fun handleValidationError(error: Throwable) {
        // Only ValidationException is handled; any other Throwable passes with no effect.
        when (error) {
            is ValidationException -> error.apply {
                // A missing start opens the start picker, a missing target the target picker.
                when (reason) {
                    ErrorCode.START_MISSING -> selectLocation(params, true)
                    ErrorCode.TARGET_MISSING -> selectLocation(params, false)
                    // Opens the start picker when the unresolved location equals params.location,
                    // otherwise the target picker.
                    ErrorCode.LOCATION_UNRESOLVED -> selectLocation(params, location == params.location)
                    else -> {
                        // For every other reason the formatted message is shown as a toast, and
                        // the avatar is put back at its default coordinates, brought to front,
                        // re-laid out and redrawn.
                        val message = ErrorMessageFormatter.formatErrorForOutput(
                            activity,
                            reason,
                            location
                        )
                        activity.showToast(message)
                        // move the avatar back to its default position
                        dragAndDropLayout.apply {
                            avatarView.x = defaultAvatarX
                            avatarView.y = defaultAvatarY
                            avatarView.bringToFront()
                            requestLayout()
                            invalidate()
                        }
                    }
                }
            }
        }
    }

    companion object {

        private const val UNSET_INDEX = 0
    }
}
