/*
 * Plays one action of a sprite group using the tables filled by Actions.loadAction, which must
 * have run first. setAction only queues an action. Each step call loads the queued action's tables
 * when it changes, counts ticks against each frame's time and sets curFrame. At the end of an
 * action it either loops or holds the last frame.
 */
package bowling;

import gfx.Sprite;

/**
 * 动画类
 */
class Animation extends Sprite {

   public byte _curAct;// 当前动作
   public byte _firsAct;
   public byte _newAct;
   public byte _actIdx; // 当前的动作组索引
   public byte _curFrm;
   public byte _frmNum;// 当前动作的帧数

   public byte _frmIdx; // 当前的动作帧索引
   // 每一帧对应的图片索引及其持续时间, 例如:
   // _frms = [0,0,1,2,3,3,2,1,1,0]
   // _frmTime = [2,2,3,3,3,2,1,1,1,1]
   public byte[] _frmTime;
   public byte[] _frms;

   public byte _elapseTime;

   // 动作控制
   public boolean _circular = true;
   public boolean _curActEnd = false;

   public Animation(byte actIndex) {
      // 调用父类的构造
      super(Actions._actions._pixels[actIndex], Actions._actions._masks[actIndex],
              Actions._actions._width[actIndex], Actions._actions._height[actIndex],
              Actions._actions._totalFrms[actIndex]);
      _actIdx = actIndex;
      // -1 never equals _newAct 0, so the first step loads action 0.
      _curAct = -1;
      _newAct = 0;
   }

   public void step() {
      try {
         // 第一次or切换了动作
         if (_curAct != _newAct) {
            _frms = Actions._actions._actFrms[_actIdx][_newAct];
            _frmTime = Actions._actions._actFrmTime[_actIdx][_newAct];
            _frmNum = Actions._actions._actFrmNum[_actIdx][_newAct];
            _frmIdx = 0;
            _elapseTime = 0;
            curFrame = _frms[_frmIdx];
            _curAct = _newAct;
            _curActEnd = false;
         }
         // 当前帧的持续时间已到
         if (++_elapseTime >= _frmTime[_frmIdx]) {
            // A frame with time 2 stays shown for two step calls before the index moves on.
            ++_frmIdx;
            // 如果播放完整个动作的所有帧
            if (_frmIdx >= _frmNum) {
               _curActEnd = true;
               //如果是循环播放动作
               if (_circular) {
                  _frmIdx = 0;
               //如果只播放一次
               } else {
                  // This holds the last frame: with 4 frames the index reaches 4 and drops back to
                  // 3, and _curActEnd stays true.
                  _frmIdx--;
               }
            }
            _elapseTime = 0;
            curFrame = _frms[_frmIdx];
         }
      } catch (Exception e) {
         System.out.println("Animation Step error: " + e);
      }
   }

   public void setAction(byte actIdx) {
      _newAct = actIdx;
   }

}
