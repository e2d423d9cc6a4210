// Stand-in for androidx.tv:tv-material (not served by any registry here): NavigationDrawer,
// its scope and DrawerValue, as the grid screen's side menu uses them. The drawer stands in a
// Row beside the body; it is Open while focus is inside it (D-pad left from the body enters
// it) and Closed otherwise.
package androidx.tv.material3

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged

enum class DrawerValue { Closed, Open }

/** Receiver of the drawer content. */
interface NavigationDrawerScope {
    /** Whether focus is inside the drawer. */
    val hasFocus: Boolean
}

private class DrawerScopeImpl : NavigationDrawerScope {
    override var hasFocus by mutableStateOf(false)
}

@Composable
fun NavigationDrawer(
    drawerContent: @Composable NavigationDrawerScope.(DrawerValue) -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val scope = remember { DrawerScopeImpl() }
    Row(modifier = modifier) {
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .onFocusChanged { scope.hasFocus = it.hasFocus }
                .focusGroup(),
        ) {
            scope.drawerContent(if (scope.hasFocus) DrawerValue.Open else DrawerValue.Closed)
        }
        Box(modifier = Modifier.weight(1f).fillMaxHeight()) {
            content()
        }
    }
}
