package bowling;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Action存储类
 */
class Actions {
   // 总动作组数
   public byte _totalActNum;
   // 每个动作组包含的动作数
   public byte[] _actNum;
   // 动作中每一帧图片的宽、高
   public byte[] _width;
   public byte[] _height;
   // 动作组中的总帧数(所有独立帧的帧数)
   public byte[] _totalFrms;
   // 每个动作包含的帧数
   public byte[][] _actFrmNum;
   // 每一帧的延迟时间
   public byte[][][] _actFrmTime;
   // 动作中每一帧对应的帧索引
   public byte[][][] _actFrms;
   // 像素及显示掩码
   // 每个像素占一位, 一个字节表示8个像素
   public byte[][] _pixels;
   public byte[][] _masks;

   // 全局唯一的单例模式的对象
   public static Actions _actions = new Actions();

   private Actions() {

   }

   /**
    * 加载动作
    * @param stream
    */
   public void loadAction(InputStream stream) {
      // The stream is read strictly in order: count, then per group width, height, total frames,
      // action count, frame counts, times, frame indices, mask flag, pixels and an optional mask.
      // Any change to the file layout must keep this order. readFully waits for every byte, as a
      // stream may hand out fewer than asked for in one read.
      DataInputStream resStream = new DataInputStream(stream);
      try {
         // read total action num
         // 总动作组数量, 放在数据的首位
         _totalActNum = (byte)resStream.read();
         // to store the action info per action
         _actNum = new byte[_totalActNum];
         _width = new byte[_totalActNum];
         _height = new byte[_totalActNum];
         _totalFrms = new byte[_totalActNum];
         // finish initialize byte buffer

         // to store the difines info per action
         _actFrmNum = new byte[_totalActNum][];
         _actFrmTime = new byte[_totalActNum][][];
         _actFrms = new byte[_totalActNum][][];

         _pixels = new byte[_totalActNum][];
         _masks = new byte[_totalActNum][];

         // 数据中可能包含多个动作组, 每个动作组包含总帧数, 动作数, 每个动作帧数
         for (byte i = 0; i < _totalActNum; ++i) {
            // read difine info
            // 当前动作所在的图片的宽
            _width[i] = (byte)resStream.read();
            // 当前动作所在图片的高
            _height[i] = (byte)resStream.read();
            // 当前动作组包含的总帧数
            _totalFrms[i] = (byte)resStream.read();
            // 获取动作的总数
            _actNum[i] = (byte)resStream.read();
            // The frame count of action k sizes both its time row and its frame-index row below.
            _actFrmNum[i] = new byte[_actNum[i]];
            // 读取每个动作有多少帧
            resStream.readFully(_actFrmNum[i], 0 , _actNum[i]);

            // 当前动作的对应时间
            _actFrmTime[i] = new byte[_actNum[i]][];
            // 循环读取每个动作所有帧的时间
            for (byte k = 0; k < _actNum[i]; ++k) {
               // All time rows of the group are read before any frame-index rows, matching the
               // layout in the data.
               _actFrmTime[i][k] = new byte[_actFrmNum[i][k]];
               resStream.readFully(_actFrmTime[i][k], 0, _actFrmNum[i][k]);
            }

            // 读取所有动作记录
            _actFrms[i] = new byte[_actNum[i]][];
            for (byte k = 0; k < _actNum[i]; ++k) {
               _actFrms[i][k] = new byte[_actFrmNum[i][k]];
               resStream.readFully(_actFrms[i][k], 0, _actFrmNum[i][k]);
            }
            // read frame data
            // 是否具有掩码
            byte hasMask = (byte)resStream.read();
            // 宽 * 高 * 帧数 >> 3, 每个像素占一位
            int pixelSize = (_width[i] * _height[i] * _totalFrms[i]) >> 3;
            // 每个记录都是一个字节, 也就是8位
            _pixels[i] = new byte[pixelSize];
            // One bit per pixel over every frame of the group. For example, 16 x 16 pixels with 4
            // frames gives 1024 bits, which is 128 bytes.
            resStream.readFully(_pixels[i], 0, pixelSize);
            // 如果需要掩码, 那么读取掩码, 否则为空
            if (hasMask == 1) {
               // The mask has the same size as the pixel data. Only a flag value of exactly 1
               // means a mask is present.
               _masks[i] = new byte[pixelSize];
               resStream.readFully(_masks[i], 0, pixelSize);
            } else {
               // A group without a mask keeps null here, and Animation hands that on to Sprite.
               _masks[i] = null;
            }
            // set loading percent
            Bowling._mainScreen._percent = (i * 100) / _totalActNum;
         }
      } catch (Exception ex) {
         // Any read failure is only printed. Groups after the failing one stay unfilled.
         System.out.println("init action error: " + ex);
      }
   }

}
