/*
 * Runs a Netty HTTP server that answers each request with 200 and the request URI as the body.
 * start binds a single-thread NIO event loop, gives each new connection a pipeline of codec,
 * aggregator and echo handler, and returns the bound channel. main prints the bound address and
 * blocks until the channel closes, and a listener then shuts the event loop down.
 */
package nettyapp;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpVersion;
import java.nio.charset.StandardCharsets;

/**
 * A Netty HTTP server without Micronaut, run with the agent attached: answers every request with
 * its URI, on the port given as the first argument, until stopped.
 */
public class PlainNettyServer {

    public static void main(String[] args) throws InterruptedException {
        Channel channel = start(Integer.parseInt(args[0]));
        System.out.println("Serving " + channel.localAddress());
        channel.closeFuture().sync();
    }

    /** The server's channel, bound to the port; 0 for a free one. */
    public static Channel start(int port) throws InterruptedException {
        // The same one-thread group is passed as the only group, so it both accepts connections
        // and serves them.
        EventLoopGroup group = new NioEventLoopGroup(1);
        Channel channel = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    protected void initChannel(SocketChannel socket) {
                        // The aggregator joins a request's parts into one FullHttpRequest with up
                        // to 65536 bytes of content, which is the input type the handler below
                        // expects.
                        socket.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(65536),
                                new SimpleChannelInboundHandler<FullHttpRequest>() {
                                    protected void channelRead0(ChannelHandlerContext context, FullHttpRequest request) {
                                        DefaultFullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                                                HttpResponseStatus.OK, Unpooled.copiedBuffer(request.uri(), StandardCharsets.UTF_8));
                                        // The body length is set explicitly because the connection
                                        // is not closed after the write, so the client needs it to
                                        // find where the response ends.
                                        response.headers().set(HttpHeaderNames.CONTENT_LENGTH, response.content().readableBytes());
                                        context.writeAndFlush(response);
                                    }
                                });
                    }
                }).bind(port).sync().channel();
        // Closing the channel releases the event loop's thread; without this listener the group
        // would keep running after the server stops.
        channel.closeFuture().addListener(closed -> group.shutdownGracefully());
        return channel;
    }
}
