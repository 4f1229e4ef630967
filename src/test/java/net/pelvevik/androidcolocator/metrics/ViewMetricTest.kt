package net.pelvevik.androidcolocator.metrics

import net.pelvevik.androidcolocator.analytics.metrics.Event
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ViewMetricTest {

    // The Welredor provider picks its event by type name and reads these params with !!.
    @Test
    fun metricsCarryTheTypeAndParamsTheProvidersRead() {
        val login = ViewMetric.ShowclixLogin.event()
        assertEquals("Authentication", login.type.name)
        assertEquals("showclix", login.params["method"])

        val added = Event.favoriteAdded("Band", "12", null)
        assertEquals("Favorites", added.type.name)
        assertEquals("user_favorites_add", added.name)
        assertEquals("Band", added.params["item_name"])
        assertFalse(added.params.containsKey("content_type"))

        val permission = ViewMetric.Permission.changed(ViewMetric.Permission.PermissionType.CAMERA.key, true, null)
        assertEquals("Permissions", permission.type.name)
        assertEquals("camera", permission.name)
        assertFalse(permission.params.containsKey("origin"))
    }
}
