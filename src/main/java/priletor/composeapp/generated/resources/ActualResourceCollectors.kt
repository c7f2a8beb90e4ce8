/*
 * Builds name-keyed maps of resources as extension properties on Res, one per resource kind. Each
 * map is created lazily on first access by handing a fresh mutable map to a collector function
 * that puts entries into it. After that, every read returns that same map.
 */
package priletor.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

@ExperimentalResourceApi
public val Res.allDrawableResources: Map<String, DrawableResource> by lazy {
    // The instance is mutable but is exposed as a read-only Map, so its entries come only from the
    // collector run inside apply.
    mutableMapOf<String, DrawableResource>().apply {
        // Reading the drawable fields here forces each drawable's own lazy initializer to run, so
        // the map holds the same shared objects that Res.drawable returns.
        _collectCommonMainDrawable0Resources(this)
    }
}

@ExperimentalResourceApi
public val Res.allStringResources: Map<String, StringResource> by lazy {
    mutableMapOf<String, StringResource>().apply {
        _collectCommonMainString0Resources(this)
    }
}

@ExperimentalResourceApi
public val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy {
    mutableMapOf<String, StringArrayResource>().apply {
        
    }
}

@ExperimentalResourceApi
public val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy {
    mutableMapOf<String, PluralStringResource>().apply {
        
    }
}

@ExperimentalResourceApi
public val Res.allFontResources: Map<String, FontResource> by lazy {
    mutableMapOf<String, FontResource>().apply {
        
    }
}
