// Stand-in for Sable's BlockWithSubLevelCollisionCallback: blocks that hand a collision callback to the physics.
package dev.ryanhcode.sable.api.block;

import dev.ryanhcode.sable.api.physics.callback.BlockSubLevelCollisionCallback;

public interface BlockWithSubLevelCollisionCallback {
    BlockSubLevelCollisionCallback sable$getCallback();
}
