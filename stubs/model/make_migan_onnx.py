# Stand-in for the real inpainting weights of src/main/assets/models/migan.onnx, which can't be had.
# It builds a small ONNX model with the same contract: inputs (in this order) image uint8
# [1,3,512,512] and mask uint8 [1,1,512,512] (255 = keep, 0 = fill); output uint8 [1,3,512,512].
# Masked pixels get a distance-weighted average of the known pixels around them (separable
# Gaussian with a small floor, as MatMul with one 512x512 float32 matrix G:
# fill = (G.(img*known).G) / (G.known.G)); known pixels are passed through unchanged.
# Run from the project root with Debian's python3-onnx:
#   /usr/bin/python3 stubs/model/make_migan_onnx.py [out.onnx]
import sys

import numpy as np
import onnx
from onnx import TensorProto, helper, numpy_helper

SIZE = 512
SIGMA = 10.0   # reach of the near colours, in model pixels
FLOOR = 1e-4   # tail so that large holes still get the wider surroundings

out_path = sys.argv[1] if len(sys.argv) > 1 else "src/main/assets/models/migan.onnx"

d = np.arange(SIZE, dtype=np.float64)
g = np.exp(-((d[:, None] - d[None, :]) ** 2) / (2 * SIGMA ** 2)) + FLOOR

inits = [
    numpy_helper.from_array(g.astype(np.float32), "G"),
    numpy_helper.from_array(np.array(127.5, dtype=np.float32), "half"),
    numpy_helper.from_array(np.array(1e-12, dtype=np.float32), "eps"),
    numpy_helper.from_array(np.array(0.0, dtype=np.float32), "lo"),
    numpy_helper.from_array(np.array(255.0, dtype=np.float32), "hi"),
]
N = helper.make_node
nodes = [
    N("Cast", ["mask"], ["mask_f"], to=TensorProto.FLOAT),
    N("Greater", ["mask_f", "half"], ["keep"]),                   # bool [1,1,H,W]
    N("Cast", ["keep"], ["known"], to=TensorProto.FLOAT),
    N("Cast", ["image"], ["img"], to=TensorProto.FLOAT),
    N("Mul", ["img", "known"], ["img_known"]),
    N("MatMul", ["G", "img_known"], ["num_a"]),
    N("MatMul", ["num_a", "G"], ["num"]),
    N("MatMul", ["G", "known"], ["den_a"]),
    N("MatMul", ["den_a", "G"], ["den_b"]),
    N("Max", ["den_b", "eps"], ["den"]),
    N("Div", ["num", "den"], ["fill"]),
    N("Where", ["keep", "img", "fill"], ["mixed"]),
    N("Round", ["mixed"], ["rounded"]),
    N("Clip", ["rounded", "lo", "hi"], ["clipped"]),
    N("Cast", ["clipped"], ["output"], to=TensorProto.UINT8),
]
graph = helper.make_graph(
    nodes, "migan_standin",
    [helper.make_tensor_value_info("image", TensorProto.UINT8, [1, 3, SIZE, SIZE]),
     helper.make_tensor_value_info("mask", TensorProto.UINT8, [1, 1, SIZE, SIZE])],
    [helper.make_tensor_value_info("output", TensorProto.UINT8, [1, 3, SIZE, SIZE])],
    inits)
model = helper.make_model(graph, producer_name="make_migan_onnx.py",
                          opset_imports=[helper.make_opsetid("", 13)])
model.ir_version = 7
onnx.checker.check_model(model)
onnx.save(model, out_path)
print("wrote", out_path)
